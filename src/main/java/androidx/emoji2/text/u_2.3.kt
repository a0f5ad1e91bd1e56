package androidx.emoji2.text

import android.database.Cursor
import androidx.work.impl.model.SystemIdInfoDao
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import app.epg.EntityInsertAdapter
import room.DatabaseBase
import room.RoomSqlQuery
import work.WorkGenerationalId
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class u_2 : crypto.AeadCipher, SerieDao, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, SerieFavoriteDao, SerieProgressDao, view.ActionModeCallback, constraints.ConstraintListener, SystemIdInfoDao {
    // The same fields serve the DAO role and the cipher role of this class.
    @JvmField
    var secondary: Any? = null
    @JvmField
    var cache: Any? = null
    @JvmField
    var database: Any? = null
    @JvmField
    var current: Any? = null

    // Reads the header (length byte, salt, 7-byte nonce prefix) and derives the AES-GCM key.
    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun setupDecryption(buffer: ByteBuffer, associatedData: ByteArray) {
        // The buffer must hold exactly the header and nothing more: remaining() is compared with
        // headerLength() before any byte is consumed.
        if (buffer.remaining() != (cache as crypto.AesGcmParams).headerLength()) {
            throw InvalidAlgorithmParameterException("Invalid header length")
        }
        // get() consumes the first byte, which must repeat the header length. A mismatch is
        // reported as bad ciphertext, not as a bad parameter.
        if (buffer.get().toInt() != (cache as crypto.AesGcmParams).headerLength()) {
            throw GeneralSecurityException("Invalid ciphertext")
        }
        // The array is stored in current before it is filled. Because current points to this same
        // array, the read into keyBytes below is visible through current.
        val keyBytes = ByteArray(7)
        current = keyBytes
        // Reads run in header order: first keySize bytes into ciphertext, then 7 bytes into
        // keyBytes. Swapping the two reads swaps their contents. With a keySize of 16, the header
        // reads consume 1 + 16 + 7 = 24 bytes.
        val ciphertext = ByteArray((cache as crypto.AesGcmParams).keySize)
        buffer.get(ciphertext)
        buffer.get(keyBytes)
        val aesGcmKey = cache as crypto.AesGcmParams
        // The key is derived from keyMaterial, the bytes just read, kdfAlgorithm and
        // associatedData, and is keySize bytes long. Different associatedData yields a different
        // key.
        var plaintext = androidx.leanback.widget.m1_2.d(aesGcmKey.keyMaterial, ciphertext, aesGcmKey.kdfAlgorithm, associatedData, aesGcmKey.keySize)
        // In this role, database holds a SecretKeySpec. The DAO methods cast database to
        // AppDatabase_Impl, so one instance can serve only one of the two roles.
        database = SecretKeySpec(plaintext, "AES")
        // The Cipher is only obtained here and is not initialized. It still needs a key and nonce
        // before it can process data.
        secondary = crypto.CipherFactory.CIPHER.policy.getInstance("AES/GCM/NoPadding") as Cipher
    }

    override fun O(
        id: WorkGenerationalId,
    ) {
        // Forwards to SystemIdInfoDao.L with this instance and the given id unchanged.
        SystemIdInfoDao.L(this, id)
    }

    /**
     * page is bound directly as OFFSET, so it counts rows, not pages. With the fixed LIMIT of 50,
     * the third batch needs page = 100, not 2. Rows come newest first by dateAjout.
     */
    override fun findByCategory(page: Int, userId: Long, playlistId: Long): ArrayList<SerieEntity> {
        val _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        // The argument count of 4 must match the placeholders in _sql. Indexes are bound from 1 in
        // placeholder order: userId, playlistId, limit, offset.
        val _statement = RoomSqlQuery.acquire(4, _sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindLong(_argIndex, 50)
        _argIndex = 4
        _statement.bindLong(_argIndex, page.toLong())
        val _db: DatabaseBase = database as AppDatabase_Impl
        // Blocking query; it is rejected while a suspending transaction is open on this database.
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = e_2.G(_db, _statement, false)
        try {
            // Column names here must match the series table. Each index variable is tied to one
            // property below, so renaming a column means changing both places.
            val _cursorIndexOfId = d_2.n("id", _cursor)
            val _cursorIndexOfNom = d_2.n("nom", _cursor)
            val _cursorIndexOfUrlStream = d_2.n("urlStream", _cursor)
            val _cursorIndexOfUserId = d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId = d_2.n("playlistId", _cursor)
            val _cursorIndexOfGroupId = d_2.n("groupId", _cursor)
            val _cursorIndexOfLogoUrl = d_2.n("logoUrl", _cursor)
            val _cursorIndexOfGroupe = d_2.n("groupe", _cursor)
            val _cursorIndexOfDescription = d_2.n("description", _cursor)
            val _cursorIndexOfNote = d_2.n("note", _cursor)
            val _cursorIndexOfIdGroupe = d_2.n("idGroupe", _cursor)
            val _cursorIndexOfEpisodeProgress = d_2.n("episodeProgress", _cursor)
            val _cursorIndexOfEpisodeDuration = d_2.n("episodeDuration", _cursor)
            val _cursorIndexOfTvgId = d_2.n("tvgId", _cursor)
            val _cursorIndexOfQualite = d_2.n("qualite", _cursor)
            val _cursorIndexOfIsWatched = d_2.n("isWatched", _cursor)
            val _cursorIndexOfBackdropUrl = d_2.n("backdropUrl", _cursor)
            val _cursorIndexOfTrailerUrl = d_2.n("trailerUrl", _cursor)
            val _cursorIndexOfDateAjout = d_2.n("dateAjout", _cursor)
            val _cursorIndexOfExtension = d_2.n("extension", _cursor)
            val _cursorIndexOfCategoryId = d_2.n("category_id", _cursor)
            val _cursorIndexOfGroupOrder = d_2.n("group_order", _cursor)
            val _cursorIndexOfNomSerie = d_2.n("nomSerie", _cursor)
            val _cursorIndexOfSaisonN = d_2.n("saisonN", _cursor)
            val _cursorIndexOfEpisodeN = d_2.n("episodeN", _cursor)
            val _cursorIndexOfTitreEpisode = d_2.n("titreEpisode", _cursor)
            val _cursorIndexOfGenres = d_2.n("genres", _cursor)
            val _cursorIndexOfDateSortie = d_2.n("dateSortie", _cursor)
            val _cursorIndexOfDureeEpisode = d_2.n("dureeEpisode", _cursor)
            val _cursorIndexOfActeurs = d_2.n("acteurs", _cursor)
            val _cursorIndexOfRealisateur = d_2.n("realisateur", _cursor)
            // Capacity comes from the row count, so the list is not resized while filling. An
            // empty result returns an empty list, never null.
            val _result = ArrayList<SerieEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = SerieEntity()
                // Columns read without an isNull check are taken as non-null. Every nullable
                // property is checked with isNull first, so a NULL column stays null.
                _item.seriesId = _cursor.getInt(_cursorIndexOfId)
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.title = null
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfNom)
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.posterUrl = null
                } else {
                    _item.posterUrl = _cursor.getString(_cursorIndexOfUrlStream)
                }
                // Each property is filled from the index variable on its own line, not from a
                // column of the same name. Any change must keep each pair as it stands.
                _item.dateAdded = _cursor.getLong(_cursorIndexOfUserId)
                _item.updatedTime = _cursor.getLong(_cursorIndexOfPlaylistId)
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.playlistId = null
                } else {
                    _item.playlistId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.groupTitle = null
                } else {
                    _item.groupTitle = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.categoryName = null
                } else {
                    _item.categoryName = _cursor.getString(_cursorIndexOfGroupe)
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.language = null
                } else {
                    _item.language = _cursor.getString(_cursorIndexOfDescription)
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.releaseYear = null
                } else {
                    _item.releaseYear = _cursor.getString(_cursorIndexOfNote)
                }
                _item.season = _cursor.getInt(_cursorIndexOfIdGroupe)
                _item.startTime = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.endTime = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item.plot = null
                } else {
                    _item.plot = _cursor.getString(_cursorIndexOfTvgId)
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item.castList = null
                } else {
                    _item.castList = _cursor.getString(_cursorIndexOfQualite)
                }
                // The flag is stored as an integer; any nonzero value reads as true.
                val _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _item.favorite = _tmp != 0
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _item.rating = _cursor.getInt(_cursorIndexOfDateAjout)
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item.airDate = null
                } else {
                    _item.airDate = _cursor.getString(_cursorIndexOfExtension)
                }
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item.imdbId = null
                } else {
                    _item.imdbId = _cursor.getString(_cursorIndexOfCategoryId)
                }
                _item.episodeCount = _cursor.getInt(_cursorIndexOfGroupOrder)
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.extraInfo = null
                } else {
                    _item.extraInfo = _cursor.getString(_cursorIndexOfNomSerie)
                }
                _item.watchedCount = _cursor.getInt(_cursorIndexOfSaisonN)
                _item.totalEpisodes = _cursor.getInt(_cursorIndexOfEpisodeN)
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _item.sourceUrl = null
                } else {
                    _item.sourceUrl = _cursor.getString(_cursorIndexOfTitreEpisode)
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item.genres = null
                } else {
                    _item.genres = _cursor.getString(_cursorIndexOfGenres)
                }
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item.releaseDate = null
                } else {
                    _item.releaseDate = _cursor.getString(_cursorIndexOfDateSortie)
                }
                _item.ratingVotes = _cursor.getInt(_cursorIndexOfDureeEpisode)
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item.playlistName = null
                } else {
                    _item.playlistName = _cursor.getString(_cursorIndexOfActeurs)
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item.extraMeta = null
                } else {
                    _item.extraMeta = _cursor.getString(_cursorIndexOfRealisateur)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun getFavoriteMovies(userId: Long, playlistId: Long): ArrayList<FilmEntity> {
        // The join matches on movieId, userId and playlistId together, so a favorite row only
        // matches the film of the same user and playlist. Duplicate favorite rows for one film
        // return that film once per row. Newest favorites come first by addedDate.
        val _sql = "SELECT f.* FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId WHERE mf.userId = ? AND mf.playlistId = ? ORDER BY mf.addedDate DESC"
        // Two placeholders: userId, then playlistId, both compared on the movie_favorites side.
        val _statement = RoomSqlQuery.acquire(2, _sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db: DatabaseBase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = e_2.G(_db, _statement, false)
        try {
            val _cursorIndexOfId = d_2.n("id", _cursor)
            val _cursorIndexOfIdGroupe = d_2.n("idGroupe", _cursor)
            val _cursorIndexOfNom = d_2.n("nom", _cursor)
            val _cursorIndexOfUrlStream = d_2.n("urlStream", _cursor)
            val _cursorIndexOfLogoUrl = d_2.n("logoUrl", _cursor)
            val _cursorIndexOfDescription = d_2.n("description", _cursor)
            val _cursorIndexOfNote = d_2.n("note", _cursor)
            val _cursorIndexOfGroupe = d_2.n("groupe", _cursor)
            val _cursorIndexOfCategoryId = d_2.n("category_id", _cursor)
            val _cursorIndexOfType = d_2.n("type", _cursor)
            val _cursorIndexOfTvgId = d_2.n("tvgId", _cursor)
            val _cursorIndexOfQualite = d_2.n("qualite", _cursor)
            val _cursorIndexOfLangue = d_2.n("langue", _cursor)
            val _cursorIndexOfAnnee = d_2.n("annee", _cursor)
            val _cursorIndexOfBackdropUrl = d_2.n("backdropUrl", _cursor)
            val _cursorIndexOfRealisateur = d_2.n("realisateur", _cursor)
            val _cursorIndexOfActeurs = d_2.n("acteurs", _cursor)
            val _cursorIndexOfGenres = d_2.n("genres", _cursor)
            val _cursorIndexOfDuree = d_2.n("duree", _cursor)
            val _cursorIndexOfDateSortie = d_2.n("dateSortie", _cursor)
            val _cursorIndexOfTrailerUrl = d_2.n("trailerUrl", _cursor)
            val _cursorIndexOfDateAjout = d_2.n("dateAjout", _cursor)
            val _cursorIndexOfExtension = d_2.n("extension", _cursor)
            val _cursorIndexOfFilmProgress = d_2.n("film_progress", _cursor)
            val _cursorIndexOfFilmDuration = d_2.n("film_duration", _cursor)
            val _cursorIndexOfIsWatched = d_2.n("is_watched", _cursor)
            val _cursorIndexOfGroupOrder = d_2.n("group_order", _cursor)
            val _cursorIndexOfUserId = d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId = d_2.n("playlistId", _cursor)
            val _cursorIndexOfGroupId = d_2.n("groupId", _cursor)
            val _result = ArrayList<FilmEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = FilmEntity()
                _item.streamId = _cursor.getInt(_cursorIndexOfId)
                _item.categoryId = _cursor.getInt(_cursorIndexOfIdGroupe)
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.name = null
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfNom)
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.posterUrl = null
                } else {
                    _item.posterUrl = _cursor.getString(_cursorIndexOfUrlStream)
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.coverUrl = null
                } else {
                    _item.coverUrl = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription)
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.director = null
                } else {
                    _item.director = _cursor.getString(_cursorIndexOfNote)
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.setGenre(null)
                } else {
                    _item.setGenre(_cursor.getString(_cursorIndexOfGroupe))
                }
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item.language = null
                } else {
                    _item.language = _cursor.getString(_cursorIndexOfCategoryId)
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.country = null
                } else {
                    _item.country = _cursor.getString(_cursorIndexOfType)
                }
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item.streamUrl = null
                } else {
                    _item.streamUrl = _cursor.getString(_cursorIndexOfTvgId)
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item.containerExtension = null
                } else {
                    _item.containerExtension = _cursor.getString(_cursorIndexOfQualite)
                }
                if (_cursor.isNull(_cursorIndexOfLangue)) {
                    _item.releaseDate = null
                } else {
                    _item.releaseDate = _cursor.getString(_cursorIndexOfLangue)
                }
                if (_cursor.isNull(_cursorIndexOfAnnee)) {
                    _item.tmdbId = null
                } else {
                    // tmdbId is a nullable Int. It is read with the same isNull check as the
                    // string columns, so a NULL never becomes 0.
                    _item.tmdbId = _cursor.getInt(_cursorIndexOfAnnee)
                }
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item.imdbId = null
                } else {
                    _item.imdbId = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item.cast = null
                } else {
                    _item.cast = _cursor.getString(_cursorIndexOfRealisateur)
                }
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_cursorIndexOfActeurs)
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_cursorIndexOfGenres)
                }
                if (_cursor.isNull(_cursorIndexOfDuree)) {
                    _item.country2 = null
                } else {
                    _item.country2 = _cursor.getString(_cursorIndexOfDuree)
                }
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item.subtitle = null
                } else {
                    _item.subtitle = _cursor.getString(_cursorIndexOfDateSortie)
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item.epgChannelId = null
                } else {
                    _item.epgChannelId = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                // Non-null Int column read directly, with no isNull check.
                _item.year = _cursor.getInt(_cursorIndexOfDateAjout)
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item.duration = null
                } else {
                    _item.duration = _cursor.getString(_cursorIndexOfExtension)
                }
                _item.addedAt = _cursor.getLong(_cursorIndexOfFilmProgress)
                _item.updatedAt = _cursor.getLong(_cursorIndexOfFilmDuration)
                // Nonzero integer flag maps to true.
                val _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _item.favorite = _tmp != 0
                _item.rating = _cursor.getInt(_cursorIndexOfGroupOrder)
                _item.positionMs = _cursor.getLong(_cursorIndexOfUserId)
                _item.lengthMs = _cursor.getLong(_cursorIndexOfPlaylistId)
                // sizeBytes is a nullable Long, so the column is checked for NULL before getLong.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.sizeBytes = null
                } else {
                    _item.sizeBytes = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun findLatestSeries(userId: Long, playlistId: Long): ArrayList<SerieEntity> {
        // Same filter and order as findByCategory, but with a fixed LIMIT of 40 and no OFFSET, so
        // only the newest 40 series are returned.
        val _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?"
        val _statement = RoomSqlQuery.acquire(3, _sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The limit is bound as the third argument and must stay in step with the placeholder
        // order in _sql.
        _statement.bindLong(_argIndex, 40)
        val _db: DatabaseBase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = e_2.G(_db, _statement, false)
        try {
            val _cursorIndexOfId = d_2.n("id", _cursor)
            val _cursorIndexOfNom = d_2.n("nom", _cursor)
            val _cursorIndexOfUrlStream = d_2.n("urlStream", _cursor)
            val _cursorIndexOfUserId = d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId = d_2.n("playlistId", _cursor)
            val _cursorIndexOfGroupId = d_2.n("groupId", _cursor)
            val _cursorIndexOfLogoUrl = d_2.n("logoUrl", _cursor)
            val _cursorIndexOfGroupe = d_2.n("groupe", _cursor)
            val _cursorIndexOfDescription = d_2.n("description", _cursor)
            val _cursorIndexOfNote = d_2.n("note", _cursor)
            val _cursorIndexOfIdGroupe = d_2.n("idGroupe", _cursor)
            val _cursorIndexOfEpisodeProgress = d_2.n("episodeProgress", _cursor)
            val _cursorIndexOfEpisodeDuration = d_2.n("episodeDuration", _cursor)
            val _cursorIndexOfTvgId = d_2.n("tvgId", _cursor)
            val _cursorIndexOfQualite = d_2.n("qualite", _cursor)
            val _cursorIndexOfIsWatched = d_2.n("isWatched", _cursor)
            val _cursorIndexOfBackdropUrl = d_2.n("backdropUrl", _cursor)
            val _cursorIndexOfTrailerUrl = d_2.n("trailerUrl", _cursor)
            val _cursorIndexOfDateAjout = d_2.n("dateAjout", _cursor)
            val _cursorIndexOfExtension = d_2.n("extension", _cursor)
            val _cursorIndexOfCategoryId = d_2.n("category_id", _cursor)
            val _cursorIndexOfGroupOrder = d_2.n("group_order", _cursor)
            val _cursorIndexOfNomSerie = d_2.n("nomSerie", _cursor)
            val _cursorIndexOfSaisonN = d_2.n("saisonN", _cursor)
            val _cursorIndexOfEpisodeN = d_2.n("episodeN", _cursor)
            val _cursorIndexOfTitreEpisode = d_2.n("titreEpisode", _cursor)
            val _cursorIndexOfGenres = d_2.n("genres", _cursor)
            val _cursorIndexOfDateSortie = d_2.n("dateSortie", _cursor)
            val _cursorIndexOfDureeEpisode = d_2.n("dureeEpisode", _cursor)
            val _cursorIndexOfActeurs = d_2.n("acteurs", _cursor)
            val _cursorIndexOfRealisateur = d_2.n("realisateur", _cursor)
            val _result = ArrayList<SerieEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = SerieEntity()
                _item.seriesId = _cursor.getInt(_cursorIndexOfId)
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.title = null
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfNom)
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.posterUrl = null
                } else {
                    _item.posterUrl = _cursor.getString(_cursorIndexOfUrlStream)
                }
                _item.dateAdded = _cursor.getLong(_cursorIndexOfUserId)
                _item.updatedTime = _cursor.getLong(_cursorIndexOfPlaylistId)
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.playlistId = null
                } else {
                    _item.playlistId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.groupTitle = null
                } else {
                    _item.groupTitle = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.categoryName = null
                } else {
                    _item.categoryName = _cursor.getString(_cursorIndexOfGroupe)
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.language = null
                } else {
                    _item.language = _cursor.getString(_cursorIndexOfDescription)
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.releaseYear = null
                } else {
                    _item.releaseYear = _cursor.getString(_cursorIndexOfNote)
                }
                _item.season = _cursor.getInt(_cursorIndexOfIdGroupe)
                _item.startTime = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.endTime = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item.plot = null
                } else {
                    _item.plot = _cursor.getString(_cursorIndexOfTvgId)
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item.castList = null
                } else {
                    _item.castList = _cursor.getString(_cursorIndexOfQualite)
                }
                val _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _item.favorite = _tmp != 0
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _item.rating = _cursor.getInt(_cursorIndexOfDateAjout)
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item.airDate = null
                } else {
                    _item.airDate = _cursor.getString(_cursorIndexOfExtension)
                }
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item.imdbId = null
                } else {
                    _item.imdbId = _cursor.getString(_cursorIndexOfCategoryId)
                }
                _item.episodeCount = _cursor.getInt(_cursorIndexOfGroupOrder)
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.extraInfo = null
                } else {
                    _item.extraInfo = _cursor.getString(_cursorIndexOfNomSerie)
                }
                _item.watchedCount = _cursor.getInt(_cursorIndexOfSaisonN)
                _item.totalEpisodes = _cursor.getInt(_cursorIndexOfEpisodeN)
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _item.sourceUrl = null
                } else {
                    _item.sourceUrl = _cursor.getString(_cursorIndexOfTitreEpisode)
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item.genres = null
                } else {
                    _item.genres = _cursor.getString(_cursorIndexOfGenres)
                }
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item.releaseDate = null
                } else {
                    _item.releaseDate = _cursor.getString(_cursorIndexOfDateSortie)
                }
                _item.ratingVotes = _cursor.getInt(_cursorIndexOfDureeEpisode)
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item.playlistName = null
                } else {
                    _item.playlistName = _cursor.getString(_cursorIndexOfActeurs)
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item.extraMeta = null
                } else {
                    _item.extraMeta = _cursor.getString(_cursorIndexOfRealisateur)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * The update runs in its own transaction. setTransactionSuccessful is reached only if handle
     * returns normally. If handle throws, endTransaction runs without it and the change is not
     * committed.
     */
    override fun updateSerie(serie: SerieEntity) {
        val _db: DatabaseBase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
            @Suppress("UNCHECKED_CAST")
            val __updateAdapterOfSerieEntity = current as EntityInsertAdapter<SerieEntity>
            __updateAdapterOfSerieEntity.handle(serie)
            // Must be the last step inside try. Any work placed after it would be committed even
            // if it failed.
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
        }
    }
}
