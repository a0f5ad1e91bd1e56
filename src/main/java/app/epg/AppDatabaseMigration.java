/*
 * Applies one step of the app's Room schema upgrades to a SupportSQLiteDatabase. Room calls
 * migrate on an instance registered with a from and to version, and the stored selector, not those
 * numbers, picks which block of SQL runs. The blocks add columns or indexes in place, create new
 * tables, or rebuild a table by creating a copy, moving the rows across, dropping the old table
 * and renaming the copy. Some blocks treat a failed ALTER as a column that already exists and
 * carry on, while others log and rethrow so the whole upgrade fails. Nothing here checks that the
 * selector fits the from and to numbers.
 */
package app.epg;

import android.database.Cursor;
import android.util.Log;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.AppDatabase;

/**
 * Room migration whose SQL is chosen by the version field rather than by the start and end
 * versions it hands to the superclass.
 */
public final class AppDatabaseMigration extends Migration {
    /**
     * Selector for the switch in migrate, not a schema version. Values 0 to 13 each pick one
     * block, and every other value, negatives included, falls to the default block.
     */
    public final int version;

    /**
     * from and to go to Room's Migration, which uses them to decide when this step applies. arg is
     * kept only to choose the SQL, so one class serves every step.
     */
    public AppDatabaseMigration(int from, int to, int arg) {
        super(from, to);
        this.version = arg;
    }

    /**
     * Runs exactly one block per call, and the blocks never fall through because each case ends in
     * break or leaves by throwing.
     */
    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        switch (version) {
            case 0:
                Log.d("AppDatabase", "Migration 12 -> 13 : Optimisation EPG - Passage de String programmeId à INTEGER id");
                try {
                    // 1. Vider complètement l'ancienne table EPG
                    Log.d("AppDatabase", "Migration 12->13 : Vidage complet de la table EPG");
                    // Deleting every row first means nothing is carried from the old string-keyed
                    // table into epg_new, so the change of key type needs no conversion of
                    // existing rows.
                    database.execSQL("DELETE FROM epg");

                    // 2. Créer la nouvelle table EPG optimisée avec la bonne structure
                    Log.d("AppDatabase", "Migration 12->13 : Création de la nouvelle table EPG optimisée");
                    // id is an autoincrement integer key. ON DELETE CASCADE on playlistId removes
                    // a playlist's guide rows with the playlist when foreign keys are enforced.
                    // The flag and duration columns are NOT NULL DEFAULT 0, so inserts that leave
                    // them out still succeed.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `epg_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `channel` TEXT, `title` TEXT, `desc` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE)");

                    // 3. Créer les nouveaux indices sur la table optimisée
                    Log.d("AppDatabase", "Migration 12->13 : Création des index optimisés");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_channel` ON `epg_new` (`channel`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_start` ON `epg_new` (`start`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start` ON `epg_new` (`playlistId`, `channel`, `start`)");
                    // A second row with the same playlist, channel, start and stop fails to
                    // insert. For example, two rows for one channel in playlist 1 with identical
                    // start and stop collide, while a row that differs only in stop is accepted.
                    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start_stop` ON `epg_new` (`playlistId`, `channel`, `start`, `stop`)");

                    // 4. Remplacer l'ancienne table EPG par la nouvelle
                    Log.d("AppDatabase", "Migration 12->13 : Remplacement de l'ancienne table EPG");
                    // The drop must come before the rename because epg_new cannot take the name
                    // epg while the old table still holds it. SQLite renames only the table, so
                    // the indexes keep their epg_new names afterwards.
                    database.execSQL("DROP TABLE `epg`");
                    database.execSQL("ALTER TABLE `epg_new` RENAME TO `epg`");

                    Log.d("AppDatabase", "Migration 12 -> 13 terminée avec succès : Table EPG vidée et optimisée avec INTEGER id");
                    Log.d("AppDatabase", "Migration 12->13 : Les données EPG seront repopulées automatiquement en arrière-plan");

                } catch (Exception e) {
                    // epg_new is dropped before rethrowing so a later attempt can create it
                    // afresh. A failure during that cleanup is only logged, so it does not replace
                    // the original error.
                    Log.e("AppDatabase", "Erreur lors de la migration 12 -> 13", e);

                    // Nettoyage en cas d'erreur
                    try {
                        database.execSQL("DROP TABLE IF EXISTS epg_new");
                    } catch (Exception cleanupError) {
                        Log.e("AppDatabase", "Erreur lors du nettoyage de la table temporaire epg_new", cleanupError);
                    }

                    // Rethrowing the caught Exception needs no throws clause because the try block
                    // raises only unchecked exceptions. The upgrade therefore fails with its
                    // original cause.
                    throw e;
                }
                break;
            case 1:
                Log.d("AppDatabase", "Migration 13 -> 14 : Ajout de displayOrder sur chaine_favorites");
                try {
                    // The column is nullable with no default, so every existing favourite gets a
                    // NULL displayOrder. If the ALTER fails, for instance because the column is
                    // already there, a warning is logged and the step counts as done.
                    database.execSQL("ALTER TABLE chaine_favorites ADD COLUMN displayOrder INTEGER");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne displayOrder déjà existante ou erreur bénigne: " + e.getMessage());
                }
                break;
            case 2:
                try {
                    // Any failure here is swallowed without a log entry. When the ALTER succeeds,
                    // existing playlists start with a NULL epgUrl.
                    database.execSQL("ALTER TABLE playlists ADD COLUMN epgUrl TEXT");
                } catch (Exception ignored) {
                }
                break;
            case 3:
                Log.d("AppDatabase", "Migration 15 -> 16 : ajout d'index pour les FK playlistId afin de supprimer les warnings Room");
                // Each index uses IF NOT EXISTS, so running this block twice is harmless. There is
                // no try block, so a missing table makes the whole upgrade fail.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_continue_watching_playlistId` ON `continue_watching` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_movie_favorites_playlistId` ON `movie_favorites` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_serie_favorites_playlistId` ON `serie_favorites` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_film_progress_playlistId` ON `film_progress` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_serie_progress_playlistId` ON `serie_progress` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_episode_progress_playlistId` ON `episode_progress` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)");
                break;
            case 4:
                Log.d("AppDatabase", "Migration 16 -> 17 : Ajout des colonnes customName / isHidden sur chaines_tv");
                try {
                    // SQLite accepts a NOT NULL column in ADD COLUMN only with a non-null default,
                    // which is why '' and 0 are supplied, and existing channels receive those
                    // values. Each ALTER has its own try, so an existing customName does not stop
                    // isHidden from being added.
                    database.execSQL("ALTER TABLE chaines_tv ADD COLUMN customName TEXT NOT NULL DEFAULT ''");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Migration 16 -> 17 : colonne customName déjà présente", e);
                }
                try {
                    database.execSQL("ALTER TABLE chaines_tv ADD COLUMN isHidden INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Migration 16 -> 17 : colonne isHidden déjà présente", e);
                }
                break;
            case 5:
                Log.d("AppDatabase", "Migration 17 -> 18 : Harmonisation des colonnes customName / isHidden sur chaines_tv");
                // Foreign-key enforcement is switched off before the channel table is dropped and
                // rebuilt. The finally block turns it back on even when a statement in between
                // throws.
                database.execSQL("PRAGMA foreign_keys=OFF");
                try {
                    // SQLite cannot change the constraints of an existing column, so the whole
                    // channel table is recreated with customName and isHidden declared NOT NULL,
                    // keeping the composite key (id, userId, playlistId) and the three foreign
                    // keys.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS chaines_tv_rebuilt (" +
                            "id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, " +
                            "nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, " +
                            "dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), " +
                            "tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, " +
                            "category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, " +
                            "customName TEXT NOT NULL DEFAULT '', isHidden INTEGER NOT NULL DEFAULT 0, " +
                            "idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT 'Autres', " +
                            "isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, " +
                            "groupId INTEGER, " +
                            "PRIMARY KEY(id, userId, playlistId), " +
                            "FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, " +
                            "FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                            "FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)"
                    );
                    // COALESCE turns NULLs into the new defaults so old rows satisfy the NOT NULL
                    // columns: a NULL customName arrives as '', a NULL groupe as 'Autres' and a
                    // NULL displayOrder as -1. strftime('%s','now') gives seconds, so multiplying
                    // by 1000 yields milliseconds; for example, 3 seconds becomes 3000. The SELECT
                    // needs every listed column to exist in the old table.
                    database.execSQL(
                        "INSERT INTO chaines_tv_rebuilt (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, dateAjout, tv_archive, tvArchiveDuration, category_id, displayOrder, originalOrder, customName, isHidden, idGroupe, groupe, isFavorite, group_order, groupId) " +
                            "SELECT id, userId, playlistId, nom, urlStream, logoUrl, tvgId, " +
                            "COALESCE(dateAjout, strftime('%s', 'now') * 1000), " +
                            "COALESCE(tv_archive, 0), COALESCE(tvArchiveDuration, 0), category_id, " +
                            "COALESCE(displayOrder, -1), COALESCE(originalOrder, -1), " +
                            "COALESCE(customName, ''), COALESCE(isHidden, 0), " +
                            "COALESCE(idGroupe, 0), COALESCE(groupe, 'Autres'), COALESCE(isFavorite, 0), " +
                            "COALESCE(group_order, 0), groupId FROM chaines_tv"
                    );
                    // Dropping the old table also drops its indexes, so after the rename they are
                    // created again under the same names the composite-key rebuild uses.
                    database.execSQL("DROP TABLE chaines_tv");
                    database.execSQL("ALTER TABLE chaines_tv_rebuilt RENAME TO chaines_tv");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)");
                    Log.d("AppDatabase", "Migration 17 -> 18 terminée : customName désormais NOT NULL avec valeur par défaut");
                } finally {
                    database.execSQL("PRAGMA foreign_keys=ON");
                }
                break;
            case 6:
                // There is no try here. If last_active_at already exists, the ALTER throws and the
                // upgrade fails.
                database.execSQL("ALTER TABLE users ADD COLUMN last_active_at INTEGER");
                // Every row holds NULL in the new column, so every user gets the migration time.
                // The CAST turns the seconds text into an integer before the multiplication, so 12
                // seconds becomes 12000 milliseconds.
                database.execSQL(
                    "UPDATE users SET last_active_at = CAST(strftime('%s', 'now') AS INTEGER) * 1000 WHERE last_active_at IS NULL"
                );
                break;
            case 7:
                Log.d("AppDatabase", "Migration 18 -> 19 : création de la table group_locks");
                try {
                    // The composite primary key allows one lock row per user, playlist and group.
                    // isLocked defaults to 1, and deleting any of the three parent rows removes
                    // the lock by cascade.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `group_locks` (" +
                            "`userId` INTEGER NOT NULL, " +
                            "`playlistId` INTEGER NOT NULL, " +
                            "`groupId` INTEGER NOT NULL, " +
                            "`isLocked` INTEGER NOT NULL DEFAULT 1, " +
                            "PRIMARY KEY(`userId`, `playlistId`, `groupId`), " +
                            "FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                            "FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE, " +
                            "FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE" +
                            ")"
                    );
                    // Each foreign-key column gets its own index, so cascading deletes from users,
                    // playlists or groups can find the child rows without scanning the whole
                    // table.
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_userId` ON `group_locks` (`userId`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_playlistId` ON `group_locks` (`playlistId`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_group_locks_groupId` ON `group_locks` (`groupId`)");
                } catch (Exception e) {
                    // Unlike the blocks that add columns, a failure here is logged and rethrown,
                    // so the upgrade stops.
                    Log.e("AppDatabase", "Erreur lors de la migration 18 -> 19 (group_locks)", e);
                    throw e;
                }
                break;
            case 8:
                Log.d("AppDatabase", "Migration 19 -> 20 : ajout colonnes groupes personnalisés et table custom_group_entries");
                try {
                    // The two groups columns are added in separate try blocks, so an existing
                    // isCustom does not prevent accentColor from being added. Existing groups get
                    // isCustom 0 and a NULL accentColor.
                    database.execSQL("ALTER TABLE `groups` ADD COLUMN `isCustom` INTEGER NOT NULL DEFAULT 0");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne isCustom déjà présente sur groups", e);
                }
                try {
                    database.execSQL("ALTER TABLE `groups` ADD COLUMN `accentColor` TEXT");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Colonne accentColor déjà présente sur groups", e);
                }

                // Création de la table custom_group_entries et de ses index
                try {
                    // Dropping first discards any earlier custom_group_entries table and its rows.
                    // The CREATE below therefore always builds the table with this exact schema,
                    // despite its IF NOT EXISTS.
                    database.execSQL("DROP TABLE IF EXISTS `custom_group_entries`");
                    // Créer la table avec contraintes FK et index
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `custom_group_entries` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`groupId` INTEGER NOT NULL, " +
                        "`contentType` TEXT NOT NULL, " +
                        "`contentId` INTEGER NOT NULL, " +
                        "`playlistId` INTEGER NOT NULL, " +
                        "`userId` INTEGER NOT NULL, " +
                        "`addedAt` INTEGER DEFAULT CURRENT_TIMESTAMP, " +
                        "`position` INTEGER NOT NULL DEFAULT 0, " +
                        "FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)"
                    );

                    // Only groupId has a foreign key, so deleting a group cascades to its entries,
                    // while playlistId and userId are plain columns with no reference. This index
                    // serves that cascade and lookups by group.
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_groupId` ON `custom_group_entries` (`groupId`)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_userId_contentType` ON `custom_group_entries` (`userId`, `contentType`)");
                    // Column order matters in these composite indexes. A lookup by content type
                    // and id within a playlist can use the last one, but a query on contentId
                    // alone cannot.
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_custom_group_entries_contentType_contentId_playlistId` ON `custom_group_entries` (`contentType`, `contentId`, `playlistId`)");
                } catch (Exception e) {
                    Log.e("AppDatabase", "Erreur lors de la création de la table custom_group_entries", e);
                    throw e;
                }
                break;
            case 9:
                // This step is carried out entirely by the database class's static helper, and
                // nothing else runs in this block.
                AppDatabase.applyMigration(database);
                break;
            case 10:
                // One try wraps all three statements. If the first ALTER fails because
                // displayOrder already exists, originalOrder and the index are skipped too, and
                // the error is dropped without a log entry.
                try {
                    // Ajout des colonnes d'ordre pour chaines_tv
                    database.execSQL("ALTER TABLE chaines_tv ADD COLUMN displayOrder INTEGER DEFAULT -1");
                    database.execSQL("ALTER TABLE chaines_tv ADD COLUMN originalOrder INTEGER DEFAULT -1");

                    // Index optimisé pour les requêtes par groupe et ordre
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
                } catch (Exception e) {
                    // Les colonnes existent peut-être déjà, ce n'est pas grave
                }
                break;
            case 11:
                Log.d("AppDatabase", "Migration 8 -> 9 : ajout de la colonne userId sur groups et normalisation du type");
                try {
                    // The new userId column is nullable, so existing groups start with NULL and
                    // are filled by the update that follows.
                    database.execSQL("ALTER TABLE `groups` ADD COLUMN `userId` INTEGER");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : colonne userId déjà présente sur groups", e);
                }
                try {
                    // The correlated subquery copies the owner of each group's playlist: a group
                    // in playlist 3 whose playlist has userOwnerId 7 gets userId 7. A group whose
                    // playlist is missing gets NULL from the subquery and stays NULL, and the
                    // WHERE leaves rows that already have a userId untouched.
                    database.execSQL("UPDATE `groups` SET `userId` = (SELECT userOwnerId FROM playlists WHERE playlists.playlistId = groups.playlistId) WHERE userId IS NULL");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : impossible de pré-remplir le userId des groups", e);
                }
                try {
                    // Groups with no type are labelled 'VOD'. The try keeps the block going if the
                    // update fails, so such groups keep a NULL type.
                    database.execSQL("UPDATE `groups` SET `type` = 'VOD' WHERE type IS NULL");
                } catch (Exception e) {
                    Log.w("AppDatabase", "Migration 8 -> 9 : normalisation du type échouée (colonne manquante ?)", e);
                }
                break;
            case 12:
                Log.d("AppDatabase", "Migration 9 -> 10 : Ajout de la table content_hashes");
                // The four-column key allows one hash row per item, user and playlist. Every
                // column is NOT NULL, so inserts must supply all six values.
                database.execSQL("CREATE TABLE IF NOT EXISTS `content_hashes` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `hash` TEXT NOT NULL, `last_checked` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`, `user_id`, `playlist_id`))");
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_content_type_user_id_playlist_id` ON `content_hashes` (`content_type`, `user_id`, `playlist_id`)");
                // A separate index on last_checked supports range scans and ordering by the time
                // an entry was last checked.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_content_hashes_last_checked` ON `content_hashes` (`last_checked`)");
                Log.d("AppDatabase", "Migration 9 -> 10 terminée");
                break;
            case 13:
                Log.d("AppDatabase", "Migration 10 -> 11 : Mise à jour de l'index unique sur groups pour inclure le type");
                try {
                    // Supprimer l'ancien index unique qui empêchait d'avoir des groupes avec le même nom
                    // mais des types différents (ex: "Action" dans VOD et "Action" dans SERIES)
                    database.execSQL("DROP INDEX IF EXISTS `index_groups_playlistId_originalName`");

                    // Créer le nouvel index unique incluant le type
                    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_playlistId_originalName_type` ON `groups` (`playlistId`, `originalName`, `type`)");

                    Log.d("AppDatabase", "Migration 10 -> 11 terminée : groupes avec même nom mais types différents maintenant autorisés");
                } catch (Exception e) {
                    // This is reached, for example, when existing groups already share playlistId,
                    // originalName and type, because the unique index cannot then be built. The
                    // error is rethrown after the old index has already been dropped.
                    Log.e("AppDatabase", "Erreur lors de la migration 10 -> 11", e);
                    throw e;
                }
                break;
            default:
                // This branch is reached for any selector not listed above. It rebuilds the
                // content, favourite, progress and episode tables so that content rows are keyed
                // by (id, userId, playlistId) and the same id can exist once per user and
                // playlist.
                Log.d("AppDatabase", "Migration 11 -> 12 : Passage aux clés primaires composites SANS PERTE DE DONNÉES");

                try {
                    // 1. Vérifier et corriger les données des tables existantes AVANT la migration
                    Log.d("AppDatabase", "Migration 11->12 : Vérification/correction des données existantes");

                    // Récupérer/créer les IDs par défaut si nécessaire
                    Long defaultUserId = null;
                    // Both defaults stay null when their table is empty. They are filled below and
                    // then used to replace NULL owner columns.
                    Long defaultPlaylistId = null;

                    // ORDER BY with LIMIT 1 picks the smallest existing id; for example, users 4
                    // and 9 give 4. Try-with-resources closes the cursor even if reading it
                    // throws.
                    try (Cursor cursor = database.query("SELECT userId FROM users ORDER BY userId LIMIT 1")) {
                        if (cursor.moveToFirst()) {
                            defaultUserId = cursor.getLong(0);
                        }
                    }

                    try (Cursor cursor = database.query("SELECT playlistId FROM playlists ORDER BY playlistId LIMIT 1")) {
                        if (cursor.moveToFirst()) {
                            defaultPlaylistId = cursor.getLong(0);
                        }
                    }

                    // Si aucun utilisateur n'existe, créer un utilisateur par défaut
                    if (defaultUserId == null) {
                        // With no user at all, a user with id 1 is inserted, and its created_at is
                        // milliseconds from strftime seconds times 1000.
                        database.execSQL("INSERT INTO users (userId, name, avatar, created_at) VALUES (1, 'Utilisateur Principal', 'profil1', strftime('%s', 'now') * 1000)");
                        defaultUserId = 1L;
                        Log.d("AppDatabase", "Migration 11->12 : Utilisateur par défaut créé avec ID " + defaultUserId);
                    }

                    // Si aucune playlist n'existe, créer une playlist par défaut
                    if (defaultPlaylistId == null) {
                        // The owner is bound as a parameter, so it is the user just found or
                        // created. The new playlist gets id 1 and is marked active.
                        database.execSQL("INSERT INTO playlists (playlistId, userOwnerId, name, type, isActive, addedDate) VALUES (1, ?, 'Playlist Principale', 'M3U_URL', 1, strftime('%s', 'now') * 1000)", new Object[]{defaultUserId});
                        defaultPlaylistId = 1L;
                        Log.d("AppDatabase", "Migration 11->12 : Playlist par défaut créée avec ID " + defaultPlaylistId);
                    }

                    // Mettre à jour les tables existantes pour remplacer les NULL
                    String[] tables = {"films", "series", "chaines_tv"};
                    // Table names come from the fixed array and are concatenated because SQL
                    // parameters cannot stand for identifiers, so only the values are bound. This
                    // runs before the copies, so the NOT NULL owner columns of the new tables
                    // receive no NULL.
                    for (String table : tables) {
                        database.execSQL("UPDATE " + table + " SET userId = ? WHERE userId IS NULL", new Object[]{defaultUserId});
                        database.execSQL("UPDATE " + table + " SET playlistId = ? WHERE playlistId IS NULL", new Object[]{defaultPlaylistId});
                    }

                    Log.d("AppDatabase", "Migration 11->12 : Données existantes corrigées (userId=" + defaultUserId + ", playlistId=" + defaultPlaylistId + ")");

                    // 2. Créer les nouvelles tables FILMS
                    Log.d("AppDatabase", "Migration 11->12 : Création des nouvelles tables avec clés composites");
                    // The key (id, userId, playlistId) lets two playlists hold a film with the
                    // same id; for example, film 10 in playlists 1 and 2 becomes two distinct
                    // rows. userId and playlistId are now NOT NULL.
                    database.execSQL("CREATE TABLE IF NOT EXISTS films_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, idGroupe INTEGER NOT NULL DEFAULT 0, nom TEXT, urlStream TEXT, logoUrl TEXT, description TEXT, note TEXT, groupe TEXT DEFAULT 'Autres', category_id TEXT, type TEXT, tvgId TEXT, qualite TEXT, langue TEXT, annee INTEGER, backdropUrl TEXT, realisateur TEXT, acteurs TEXT, genres TEXT, duree TEXT, dateSortie TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, film_progress INTEGER NOT NULL DEFAULT 0, film_duration INTEGER NOT NULL DEFAULT 0, is_watched INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0,groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");

                    // 2. Créer les nouvelles tables SERIES
                    database.execSQL("CREATE TABLE IF NOT EXISTS series_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, groupe TEXT DEFAULT 'Autres', description TEXT, note TEXT, idGroupe INTEGER NOT NULL DEFAULT 0, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, tvgId TEXT, qualite TEXT, isWatched INTEGER NOT NULL DEFAULT 0, backdropUrl TEXT, trailerUrl TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), extension TEXT, category_id TEXT, group_order INTEGER NOT NULL DEFAULT 0, genres TEXT, dateSortie TEXT, dureeEpisode INTEGER NOT NULL DEFAULT 0, acteurs TEXT, realisateur TEXT, nomSerie TEXT, saisonN INTEGER NOT NULL DEFAULT 0, episodeN INTEGER NOT NULL DEFAULT 0, titreEpisode TEXT, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");

                    // 3. Créer les nouvelles tables CHAINES_TV
                    database.execSQL("CREATE TABLE IF NOT EXISTS chaines_tv_new (id INTEGER NOT NULL, userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, nom TEXT, urlStream TEXT, logoUrl TEXT, tvgId TEXT, dateAjout INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), tv_archive INTEGER NOT NULL DEFAULT 0, tvArchiveDuration INTEGER DEFAULT 0, category_id TEXT, displayOrder INTEGER DEFAULT -1, originalOrder INTEGER DEFAULT -1, idGroupe INTEGER NOT NULL DEFAULT 0, groupe TEXT DEFAULT 'Autres', isFavorite INTEGER NOT NULL DEFAULT 0, group_order INTEGER NOT NULL DEFAULT 0, groupId INTEGER, PRIMARY KEY(id, userId, playlistId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(groupId) REFERENCES groups(id) ON UPDATE NO ACTION ON DELETE SET NULL)");

                    Log.d("AppDatabase", "Migration 11->12 : Nouvelles tables créées avec succès");

                    // 4. Créer les tables de favoris
                    Log.d("AppDatabase", "Migration 11->12 : Création des nouvelles tables dépendantes (favoris, progression)");


                    // These CREATE TABLE statements have no IF NOT EXISTS, so a leftover _new
                    // table would make them throw. The catch block drops every _new table, so a
                    // later attempt starts without them.
                    database.execSQL("CREATE TABLE movie_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, movieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, movieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

                    database.execSQL("CREATE TABLE serie_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

                    database.execSQL("CREATE TABLE chaine_favorites_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, chaineId INTEGER NOT NULL, addedDate INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(userId, playlistId, chaineId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

                    // 5. Créer les tables de progression
                    database.execSQL("CREATE TABLE film_progress_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, filmId INTEGER NOT NULL, progress INTEGER NOT NULL, duration INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, filmId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

                    database.execSQL("CREATE TABLE serie_progress_new (userId INTEGER NOT NULL, playlistId INTEGER NOT NULL, serieId INTEGER NOT NULL, lastSeasonWatched INTEGER NOT NULL, lastEpisodeWatched INTEGER NOT NULL, isWatched INTEGER NOT NULL DEFAULT 0, lastWatchedDate INTEGER, PRIMARY KEY(userId, playlistId, serieId), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

                    // Table des épisodes
                    database.execSQL("CREATE TABLE episodes_new (id TEXT NOT NULL, userId INTEGER, playlistId INTEGER, serie_id TEXT, episodeNum INTEGER NOT NULL, title TEXT, season INTEGER NOT NULL, containerExtension TEXT, durationSecs INTEGER NOT NULL, duration TEXT, videoCodec TEXT, videoWidth INTEGER NOT NULL, videoHeight INTEGER NOT NULL, videoFrameRate TEXT, audioCodec TEXT, audioChannels INTEGER NOT NULL, audioLanguage TEXT, audioBitrate INTEGER NOT NULL, bitrate INTEGER NOT NULL, added TEXT, directSource TEXT, thumbnailUrl TEXT, episodeProgress INTEGER NOT NULL DEFAULT 0, episodeDuration INTEGER NOT NULL DEFAULT 0, isWatched INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(id), FOREIGN KEY(userId) REFERENCES users(userId) ON UPDATE NO ACTION ON DELETE SET NULL, FOREIGN KEY(playlistId) REFERENCES playlists(playlistId) ON UPDATE NO ACTION ON DELETE CASCADE)");

                    // Every copy runs before any old table is dropped, so a failure while copying
                    // leaves the original tables intact. In the film, series and channel copies,
                    // the default ids are concatenated as numbers and COALESCE fills the new
                    // column defaults. A row whose key then collides with another makes its INSERT
                    // fail and aborts the block.
                    Log.d("AppDatabase", "Migration 11->12 : Migration des données existantes vers les nouvelles tables");

                    // 6. Migrer les données existantes vers les nouvelles tables
                    // 6a. Migrer les films
                    database.execSQL("INSERT INTO films_new (id, userId, playlistId, idGroupe, nom, urlStream, logoUrl, description, note, groupe, category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, dateAjout, extension, film_progress, film_duration, is_watched, group_order, groupId) SELECT id, COALESCE(userId, " + defaultUserId + "), COALESCE(playlistId, " + defaultPlaylistId + "), COALESCE(idGroupe, 0), nom, urlStream, logoUrl, description, note, COALESCE(groupe, 'Autres'), category_id, type, tvgId, qualite, langue, annee, backdropUrl, realisateur, acteurs, genres, duree, dateSortie, trailerUrl, COALESCE(dateAjout, strftime('%s', 'now') * 1000), extension, COALESCE(film_progress, 0), COALESCE(film_duration, 0), COALESCE(is_watched, 0), COALESCE(group_order, 0), groupId FROM films");

                    // Compter les films migrés
                    Cursor filmCountCursor = database.query("SELECT COUNT(*) FROM films_new");
                    // COUNT(*) always returns exactly one row, so moveToFirst succeeds and
                    // getInt(0) reads the total. That total is logged here and again in the final
                    // summary.
                    filmCountCursor.moveToFirst();
                    int filmsCount = filmCountCursor.getInt(0);
                    filmCountCursor.close();
                    Log.d("AppDatabase", "Migration 11->12 : " + filmsCount + " films migrés");

                    // 6b. Migrer les séries
                    database.execSQL("INSERT INTO series_new (id, userId, playlistId, nom, urlStream, logoUrl, groupe, description, note, idGroupe, episodeProgress, episodeDuration, tvgId, qualite, nomSerie, saisonN, episodeN, titreEpisode, isWatched, genres, dateSortie, dureeEpisode, acteurs, realisateur, backdropUrl, trailerUrl, dateAjout, extension, category_id, group_order, groupId) SELECT id, COALESCE(userId, " + defaultUserId + "), COALESCE(playlistId, " + defaultPlaylistId + "), nom, urlStream, logoUrl, COALESCE(groupe, 'Autres'), description, note, COALESCE(idGroupe, 0), COALESCE(episodeProgress, 0), COALESCE(episodeDuration, 0), tvgId, qualite, nomSerie, COALESCE(saisonN, 0), COALESCE(episodeN, 0), titreEpisode, COALESCE(isWatched, 0), genres, dateSortie, COALESCE(dureeEpisode, 0), acteurs, realisateur, backdropUrl, trailerUrl, COALESCE(dateAjout, strftime('%s', 'now') * 1000), extension, category_id, COALESCE(group_order, 0), groupId FROM series");

                    // Compter les séries migrées
                    Cursor seriesCountCursor = database.query("SELECT COUNT(*) FROM series_new");
                    seriesCountCursor.moveToFirst();
                    int seriesCount = seriesCountCursor.getInt(0);
                    seriesCountCursor.close();
                    Log.d("AppDatabase", "Migration 11->12 : " + seriesCount + " séries migrées");

                    // 6c. Migrer les chaînes TV
                    database.execSQL("INSERT INTO chaines_tv_new (id, userId, playlistId, nom, urlStream, logoUrl, tvgId, dateAjout, tv_archive, tvArchiveDuration, category_id, displayOrder, originalOrder, idGroupe, groupe, isFavorite, group_order, groupId) SELECT id, COALESCE(userId, " + defaultUserId + "), COALESCE(playlistId, " + defaultPlaylistId + "), nom, urlStream, logoUrl, tvgId, COALESCE(dateAjout, strftime('%s', 'now') * 1000), COALESCE(tv_archive, 0), COALESCE(tvArchiveDuration, 0), category_id, COALESCE(displayOrder, -1), COALESCE(originalOrder, -1), COALESCE(idGroupe, 0), COALESCE(groupe, 'Autres'), COALESCE(isFavorite, 0), COALESCE(group_order, 0), groupId FROM chaines_tv");

                    // Compter les chaînes migrées
                    Cursor chainesCountCursor = database.query("SELECT COUNT(*) FROM chaines_tv_new");
                    chainesCountCursor.moveToFirst();
                    int chainesCount = chainesCountCursor.getInt(0);
                    chainesCountCursor.close();
                    Log.d("AppDatabase", "Migration 11->12 : " + chainesCount + " chaînes TV migrées");

                    // 6d. Migrer les données de favoris et progression existantes

                    database.execSQL("INSERT INTO movie_favorites_new (userId, playlistId, movieId, addedDate) SELECT userId, playlistId, movieId, addedDate FROM movie_favorites");

                    // Favourite and progress rows are copied column for column with no defaults
                    // applied. A NULL userId or playlistId in an old row therefore breaks the NOT
                    // NULL of the new table and aborts the block.
                    database.execSQL("INSERT INTO serie_favorites_new (userId, playlistId, serieId, addedDate) SELECT userId, playlistId, serieId, addedDate FROM serie_favorites");

                    database.execSQL("INSERT INTO chaine_favorites_new (userId, playlistId, chaineId, addedDate) SELECT userId, playlistId, chaineId, addedDate FROM chaine_favorites");

                    database.execSQL("INSERT INTO film_progress_new (userId, playlistId, filmId, progress, duration, isWatched, lastWatchedDate) SELECT userId, playlistId, filmId, progress, duration, isWatched, lastWatchedDate FROM film_progress");

                    database.execSQL("INSERT INTO serie_progress_new (userId, playlistId, serieId, lastSeasonWatched, lastEpisodeWatched, isWatched, lastWatchedDate) SELECT userId, playlistId, serieId, lastSeasonWatched, lastEpisodeWatched, isWatched, lastWatchedDate FROM serie_progress");

                    // Épisodes
                    database.execSQL("INSERT INTO episodes_new (id, userId, playlistId, serie_id, episodeNum, title, season, containerExtension, durationSecs, duration, videoCodec, videoWidth, videoHeight, videoFrameRate, audioCodec, audioChannels, audioLanguage, audioBitrate, bitrate, added, directSource, thumbnailUrl, episodeProgress, episodeDuration, isWatched) SELECT id, userId, playlistId, serie_id, episodeNum, title, season, containerExtension, durationSecs, duration, videoCodec, videoWidth, videoHeight, videoFrameRate, audioCodec, audioChannels, audioLanguage, audioBitrate, bitrate, added, directSource, thumbnailUrl, episodeProgress, episodeDuration, isWatched FROM episodes");

                    // 7. Supprimer les anciennes tables et renommer les nouvelles
                    Log.d("AppDatabase", "Migration 11->12 : Remplacement des anciennes tables");

                    // Supprimer les anciennes tables
                    database.execSQL("DROP TABLE films");
                    database.execSQL("DROP TABLE series");
                    database.execSQL("DROP TABLE chaines_tv");
                    database.execSQL("DROP TABLE movie_favorites");
                    database.execSQL("DROP TABLE serie_favorites");
                    database.execSQL("DROP TABLE chaine_favorites");
                    database.execSQL("DROP TABLE film_progress");
                    database.execSQL("DROP TABLE serie_progress");
                    database.execSQL("DROP TABLE episodes");

                    // Renommer les nouvelles tables
                    database.execSQL("ALTER TABLE films_new RENAME TO films");
                    // A rename works only once the old table of that name is gone, which is why
                    // every drop precedes these renames.
                    database.execSQL("ALTER TABLE series_new RENAME TO series");
                    database.execSQL("ALTER TABLE chaines_tv_new RENAME TO chaines_tv");
                    database.execSQL("ALTER TABLE movie_favorites_new RENAME TO movie_favorites");
                    database.execSQL("ALTER TABLE serie_favorites_new RENAME TO serie_favorites");
                    database.execSQL("ALTER TABLE chaine_favorites_new RENAME TO chaine_favorites");
                    database.execSQL("ALTER TABLE film_progress_new RENAME TO film_progress");
                    database.execSQL("ALTER TABLE serie_progress_new RENAME TO serie_progress");
                    database.execSQL("ALTER TABLE episodes_new RENAME TO episodes");

                    // 8. Créer les index pour les performances
                    Log.d("AppDatabase", "Migration 11->12 : Création des index pour les performances");

                    // 8a. Index pour les tables principales
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_films_playlistId_groupId ON films (playlistId, groupId)");
                    // Dropping the old tables removed their indexes, so each one is created again
                    // on the renamed tables. IF NOT EXISTS keeps a rerun from failing on an index
                    // that is already present.
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_films_id ON films (id)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_films_userId ON films (userId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_films_groupId ON films (groupId)");

                    database.execSQL("CREATE INDEX IF NOT EXISTS index_series_playlistId_groupId ON series (playlistId, groupId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_series_id ON series (id)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_series_userId ON series (userId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_series_groupId ON series (groupId)");

                    // These channel index names match the ones recreated by the later channel
                    // rebuild, so both paths produce the same set of indexes.
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_playlistId_groupId ON chaines_tv (playlistId, groupId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_tvgId ON chaines_tv (tvgId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId_displayOrder ON chaines_tv (groupId, displayOrder)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_id ON chaines_tv (id)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_userId ON chaines_tv (userId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaines_tv_groupId ON chaines_tv (groupId)");

                    // 8b. Index pour les nouvelles tables
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_userId_playlistId ON movie_favorites(userId, playlistId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_movieId ON movie_favorites(movieId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_movie_favorites_addedDate ON movie_favorites(addedDate)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_userId_playlistId ON serie_favorites(userId, playlistId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_serieId ON serie_favorites(serieId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_favorites_addedDate ON serie_favorites(addedDate)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_userId ON chaine_favorites(userId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_playlistId ON chaine_favorites(playlistId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_chaine_favorites_chaineId ON chaine_favorites(chaineId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_userId_playlistId ON film_progress(userId, playlistId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_filmId ON film_progress(filmId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_film_progress_lastWatchedDate ON film_progress(lastWatchedDate)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_userId_playlistId ON serie_progress(userId, playlistId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_serieId ON serie_progress(serieId)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_serie_progress_lastWatchedDate ON serie_progress(lastWatchedDate)");

                    // 8c. Index pour les épisodes
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id ON episodes(userId, playlistId, serie_id)");
                    // Each longer index begins with the columns of the shorter ones. A lookup by
                    // user, playlist and series, optionally narrowed by season and then episode
                    // number, always has a matching prefix.
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season ON episodes(userId, playlistId, serie_id, season)");
                    database.execSQL("CREATE INDEX IF NOT EXISTS index_episodes_userId_playlistId_serie_id_season_episodeNum ON episodes(userId, playlistId, serie_id, season, episodeNum)");
                    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_episodes_id ON episodes(id)");

                    // The counts read during copying make this summary show how many rows of each
                    // content type reached the new tables.
                    Log.d("AppDatabase", "Migration 11 -> 12 terminée avec succès : " + filmsCount + " films, " + seriesCount + " séries, " + chainesCount + " chaînes TV préservées");
                    Log.d("AppDatabase", "Migration 11->12 : Nouvelles clés primaires composites (id, userId, playlistId) appliquées");

                } catch (Exception e) {
                    Log.e("AppDatabase", "Erreur lors de la migration 11 -> 12", e);

                    // Nettoyage en cas d'erreur
                    try {
                        // Each temporary table is dropped with IF EXISTS, so tables never created
                        // before the failure are skipped. One try wraps the whole loop, so a
                        // failing drop skips the remaining ones and is only logged.
                        String[] tablesToCleanup = {
                            "films_new", "series_new", "chaines_tv_new",
                            "movie_favorites_new", "serie_favorites_new", "chaine_favorites_new",
                            "film_progress_new", "serie_progress_new", "episodes_new"
                        };
                        for (String table : tablesToCleanup) {
                            database.execSQL("DROP TABLE IF EXISTS " + table);
                        }
                    } catch (Exception cleanupError) {
                        Log.e("AppDatabase", "Erreur lors du nettoyage des tables temporaires", cleanupError);
                    }

                    // The original exception propagates after cleanup, so the upgrade fails with
                    // its first cause rather than with any cleanup error.
                    throw e;
                }
                break;
        }
    }
}
