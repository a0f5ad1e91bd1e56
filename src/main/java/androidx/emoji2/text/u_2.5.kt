package androidx.emoji2.text

import android.database.Cursor
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.SystemIdInfo
import androidx.work.impl.model.SystemIdInfoDao
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import app.epg.SqlQueryStatement
import app.epg.StateHolder
import app.data.group.WorkQuery
import sql.InClauseBuilder
import crypto.AeadCipher
import crypto.AesGcmParams
import inject.InstanceProvider
import view.ActionModeCallback
import database.DatabaseBase
import database.RoomSqlQuery
import factory.Factory
import listener.ConstraintListener
import sqlite.SqliteStatement
import scheduling.ConfigStore
import scheduling.Dispatcher
import auth.AuthHandler
import work.GenerationalId
import cache.CacheStore
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.concurrent.Executor
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Which role an instance plays decides what b, c, d and e hold. The same fields carry a database,
 * statement holders, providers or cipher state. Each method casts them to the type its role needs,
 * so calling a method on an instance built for another role fails with ClassCastException.
 */
class u_2(@JvmField val a_3: Int) : SerieDao, AeadCipher, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, SerieFavoriteDao, SerieProgressDao, ActionModeCallback, ConstraintListener, SystemIdInfoDao {

    companion object {
        @JvmField
        var f: u_2? = null
    }

    @JvmField
    var b: Any? = null

    @JvmField
    var c: Any? = null

    @JvmField
    var d: Any? = null

    @JvmField
    var e: Any? = null

    /**
     * Deletes the series rows of this user and playlist whose id is in actives. Each non-null
     * entry becomes one bound placeholder in the IN list.
     */
    override fun updateBatch(actives: List<Int?>?, userId: Long, playlistId: Long) {
        val _db: DatabaseBase = b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _builder = StringBuilder()
        _builder.append("DELETE FROM series WHERE userId = ? AND playlistId = ? AND id IN (")
        // The placeholder count must equal the number of values bound below. A null list gets
        // exactly one placeholder, bound to NULL at index 3. Since id IN (NULL) is never true, a
        // null list deletes nothing.
        InClauseBuilder.appendPlaceholders(if (actives == null) 1 else actives.size, _builder)
        val _stmt: SqliteStatement = _db.compileStatement(_builder.append(")").toString())
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        // Indices 1 and 2 are taken by userId and playlistId, so list values start at 3. For
        // actives [5, 9], 5 binds to 3 and 9 binds to 4.
        var _argIndex = 3
        if (actives == null) {
            _stmt.bindNull(3)
        } else {
            for (_item in actives) {
                // A null element is bound as NULL. It occupies a slot but matches no row.
                if (_item == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, _item.toLong())
                }
                _argIndex++
            }
        }
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the delete back.
        _db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
        }
    }

    /**
     * Returns one page of series in a group, newest dateAjout first. With limit 20 and offset 40
     * it returns rows 41 to 60 of that order.
     */
    override fun findPage(userId: Long, playlistId: Long, groupId: Long, limit: Int, offset: Int): ArrayList<SerieEntity> {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        // The 5 passed to acquire must match the five ? placeholders in the SQL.
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(5, _sql)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        _statement.bindLong(3, groupId)
        _statement.bindLong(4, limit.toLong())
        _statement.bindLong(5, offset.toLong())
        val _db: DatabaseBase = b as AppDatabase_Impl
        // Checked before any query runs, so calling this from the main thread fails early.
        _db.assertNotMainThread()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            // Column indexes are resolved by name once, before the loop. The mapping therefore
            // does not depend on the column order that SELECT * produces.
            val _columnIndexOfId: Int = com.bumptech.glide.d_2.n("id", _cursor)
            val _columnIndexOfNom: Int = com.bumptech.glide.d_2.n("nom", _cursor)
            val _columnIndexOfUrlStream: Int = com.bumptech.glide.d_2.n("urlStream", _cursor)
            val _columnIndexOfUserId: Int = com.bumptech.glide.d_2.n("userId", _cursor)
            val _columnIndexOfPlaylistId: Int = com.bumptech.glide.d_2.n("playlistId", _cursor)
            val _columnIndexOfGroupId: Int = com.bumptech.glide.d_2.n("groupId", _cursor)
            val _columnIndexOfLogoUrl: Int = com.bumptech.glide.d_2.n("logoUrl", _cursor)
            val _columnIndexOfGroupe: Int = com.bumptech.glide.d_2.n("groupe", _cursor)
            val _columnIndexOfDescription: Int = com.bumptech.glide.d_2.n("description", _cursor)
            val _columnIndexOfNote: Int = com.bumptech.glide.d_2.n("note", _cursor)
            val _columnIndexOfIdGroupe: Int = com.bumptech.glide.d_2.n("idGroupe", _cursor)
            val _columnIndexOfEpisodeProgress: Int = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
            val _columnIndexOfEpisodeDuration: Int = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
            val _columnIndexOfTvgId: Int = com.bumptech.glide.d_2.n("tvgId", _cursor)
            val _columnIndexOfQualite: Int = com.bumptech.glide.d_2.n("qualite", _cursor)
            val _columnIndexOfIsWatched: Int = com.bumptech.glide.d_2.n("isWatched", _cursor)
            val _columnIndexOfBackdropUrl: Int = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
            val _columnIndexOfTrailerUrl: Int = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
            val _columnIndexOfDateAjout: Int = com.bumptech.glide.d_2.n("dateAjout", _cursor)
            val _columnIndexOfExtension: Int = com.bumptech.glide.d_2.n("extension", _cursor)
            val _columnIndexOfCategoryId: Int = com.bumptech.glide.d_2.n("category_id", _cursor)
            val _columnIndexOfGroupOrder: Int = com.bumptech.glide.d_2.n("group_order", _cursor)
            val _columnIndexOfNomSerie: Int = com.bumptech.glide.d_2.n("nomSerie", _cursor)
            val _columnIndexOfSaisonN: Int = com.bumptech.glide.d_2.n("saisonN", _cursor)
            val _columnIndexOfEpisodeN: Int = com.bumptech.glide.d_2.n("episodeN", _cursor)
            val _columnIndexOfTitreEpisode: Int = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
            val _columnIndexOfGenres: Int = com.bumptech.glide.d_2.n("genres", _cursor)
            val _columnIndexOfDateSortie: Int = com.bumptech.glide.d_2.n("dateSortie", _cursor)
            val _columnIndexOfDureeEpisode: Int = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
            val _columnIndexOfActeurs: Int = com.bumptech.glide.d_2.n("acteurs", _cursor)
            val _columnIndexOfRealisateur: Int = com.bumptech.glide.d_2.n("realisateur", _cursor)
            // getCount only sizes the list. Rows are still added one by one as the cursor moves.
            val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SerieEntity
                _item = SerieEntity()
                _item.id = _cursor.getInt(_columnIndexOfId)
                // Nullable text columns are checked with isNull so a SQL NULL reaches the entity
                // as null. Numeric fields below are read directly, with no null check.
                _item.nom =
                    if (_cursor.isNull(_columnIndexOfNom)) null else _cursor.getString(_columnIndexOfNom)
                _item.urlStream =
                    if (_cursor.isNull(_columnIndexOfUrlStream)) null else _cursor.getString(_columnIndexOfUrlStream)
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.groupId =
                    if (_cursor.isNull(_columnIndexOfGroupId)) null else _cursor.getLong(_columnIndexOfGroupId)
                _item.logoUrl =
                    if (_cursor.isNull(_columnIndexOfLogoUrl)) null else _cursor.getString(_columnIndexOfLogoUrl)
                _item.groupe =
                    if (_cursor.isNull(_columnIndexOfGroupe)) null else _cursor.getString(_columnIndexOfGroupe)
                _item.description =
                    if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
                _item.note =
                    if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
                _item.idGroupe = _cursor.getInt(_columnIndexOfIdGroupe)
                _item.episodeProgress = _cursor.getLong(_columnIndexOfEpisodeProgress)
                _item.episodeDuration = _cursor.getLong(_columnIndexOfEpisodeDuration)
                _item.tvgId = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
                _item.qualite =
                    if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
                // isWatched is stored as an integer. Any nonzero value reads as true.
                _item.isWatched = _cursor.getInt(_columnIndexOfIsWatched) != 0
                _item.backdropUrl =
                    if (_cursor.isNull(_columnIndexOfBackdropUrl)) null else _cursor.getString(_columnIndexOfBackdropUrl)
                _item.trailerUrl = if (_cursor.isNull(_columnIndexOfTrailerUrl)) null else _cursor.getString(_columnIndexOfTrailerUrl)
                _item.dateAjout = _cursor.getInt(_columnIndexOfDateAjout)
                _item.extension =
                    if (_cursor.isNull(_columnIndexOfExtension)) null else _cursor.getString(_columnIndexOfExtension)
                _item.category_id =
                    if (_cursor.isNull(_columnIndexOfCategoryId)) null else _cursor.getString(_columnIndexOfCategoryId)
                _item.group_order = _cursor.getInt(_columnIndexOfGroupOrder)
                _item.nomSerie =
                    if (_cursor.isNull(_columnIndexOfNomSerie)) null else _cursor.getString(_columnIndexOfNomSerie)
                _item.saisonN = _cursor.getInt(_columnIndexOfSaisonN)
                _item.episodeN = _cursor.getInt(_columnIndexOfEpisodeN)
                _item.titreEpisode =
                    if (_cursor.isNull(_columnIndexOfTitreEpisode)) null else _cursor.getString(_columnIndexOfTitreEpisode)
                _item.genres =
                    if (_cursor.isNull(_columnIndexOfGenres)) null else _cursor.getString(_columnIndexOfGenres)
                _item.dateSortie =
                    if (_cursor.isNull(_columnIndexOfDateSortie)) null else _cursor.getString(_columnIndexOfDateSortie)
                _item.dureeEpisode = _cursor.getInt(_columnIndexOfDureeEpisode)
                _item.acteurs =
                    if (_cursor.isNull(_columnIndexOfActeurs)) null else _cursor.getString(_columnIndexOfActeurs)
                _item.realisateur =
                    if (_cursor.isNull(_columnIndexOfRealisateur)) null else _cursor.getString(_columnIndexOfRealisateur)
                _result.add(_item)
            }
            return _result
        } finally {
            // Runs whether mapping succeeds or throws. The cursor is closed first, then the query
            // object is released and must not be used afterwards.
            _cursor.close()
            _statement.release()
        }
    }

    override fun findAllByGroup(userId: Long, playlistId: Long): ArrayList<StateHolder> {
        // Filters only by user and playlist. It returns every matching row with just its progress
        // state.
        val _sql: String = "SELECT id, episodeProgress, episodeDuration, isWatched FROM series WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(2, _sql)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        val _db: DatabaseBase = b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _result: ArrayList<StateHolder> = ArrayList<StateHolder>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: StateHolder
                _item = StateHolder()
                // Columns are read by position, so 0 to 3 must follow the SELECT list order.
                // Reordering the SELECT means changing these indices too.
                _item.id = _cursor.getInt(0)
                _item.episodeProgress = _cursor.getLong(1)
                _item.episodeDuration = _cursor.getLong(2)
                _item.isWatched = _cursor.getInt(3) != 0
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun searchSeriesSorted(query: String?, userId: Long, limit: Int, playlistId: Long): ArrayList<SerieEntity> {
        // The single query value is matched against nom, description and acteurs. LIKE matches the
        // whole value unless the caller puts % wildcards into query.
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(7, _sql)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        // The same string is bound to all three LIKE placeholders, at 3, 4 and 5.
        _statement.bindString(3, query)
        _statement.bindString(4, query)
        _statement.bindString(5, query)
        _statement.bindLong(6, limit.toLong())
        // The offset is fixed at 0, so only the newest limit matches come back. In SQLite a
        // negative limit means no upper bound.
        _statement.bindLong(7, 0.toLong())
        val _db: DatabaseBase = b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _columnIndexOfId: Int = com.bumptech.glide.d_2.n("id", _cursor)
            val _columnIndexOfNom: Int = com.bumptech.glide.d_2.n("nom", _cursor)
            val _columnIndexOfUrlStream: Int = com.bumptech.glide.d_2.n("urlStream", _cursor)
            val _columnIndexOfUserId: Int = com.bumptech.glide.d_2.n("userId", _cursor)
            val _columnIndexOfPlaylistId: Int = com.bumptech.glide.d_2.n("playlistId", _cursor)
            val _columnIndexOfGroupId: Int = com.bumptech.glide.d_2.n("groupId", _cursor)
            val _columnIndexOfLogoUrl: Int = com.bumptech.glide.d_2.n("logoUrl", _cursor)
            val _columnIndexOfGroupe: Int = com.bumptech.glide.d_2.n("groupe", _cursor)
            val _columnIndexOfDescription: Int = com.bumptech.glide.d_2.n("description", _cursor)
            val _columnIndexOfNote: Int = com.bumptech.glide.d_2.n("note", _cursor)
            val _columnIndexOfIdGroupe: Int = com.bumptech.glide.d_2.n("idGroupe", _cursor)
            val _columnIndexOfEpisodeProgress: Int = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
            val _columnIndexOfEpisodeDuration: Int = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
            val _columnIndexOfTvgId: Int = com.bumptech.glide.d_2.n("tvgId", _cursor)
            val _columnIndexOfQualite: Int = com.bumptech.glide.d_2.n("qualite", _cursor)
            val _columnIndexOfIsWatched: Int = com.bumptech.glide.d_2.n("isWatched", _cursor)
            val _columnIndexOfBackdropUrl: Int = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
            val _columnIndexOfTrailerUrl: Int = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
            val _columnIndexOfDateAjout: Int = com.bumptech.glide.d_2.n("dateAjout", _cursor)
            val _columnIndexOfExtension: Int = com.bumptech.glide.d_2.n("extension", _cursor)
            val _columnIndexOfCategoryId: Int = com.bumptech.glide.d_2.n("category_id", _cursor)
            val _columnIndexOfGroupOrder: Int = com.bumptech.glide.d_2.n("group_order", _cursor)
            val _columnIndexOfNomSerie: Int = com.bumptech.glide.d_2.n("nomSerie", _cursor)
            val _columnIndexOfSaisonN: Int = com.bumptech.glide.d_2.n("saisonN", _cursor)
            val _columnIndexOfEpisodeN: Int = com.bumptech.glide.d_2.n("episodeN", _cursor)
            val _columnIndexOfTitreEpisode: Int = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
            val _columnIndexOfGenres: Int = com.bumptech.glide.d_2.n("genres", _cursor)
            val _columnIndexOfDateSortie: Int = com.bumptech.glide.d_2.n("dateSortie", _cursor)
            val _columnIndexOfDureeEpisode: Int = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
            val _columnIndexOfActeurs: Int = com.bumptech.glide.d_2.n("acteurs", _cursor)
            val _columnIndexOfRealisateur: Int = com.bumptech.glide.d_2.n("realisateur", _cursor)
            val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SerieEntity
                _item = SerieEntity()
                _item.id = _cursor.getInt(_columnIndexOfId)
                _item.nom =
                    if (_cursor.isNull(_columnIndexOfNom)) null else _cursor.getString(_columnIndexOfNom)
                _item.urlStream =
                    if (_cursor.isNull(_columnIndexOfUrlStream)) null else _cursor.getString(_columnIndexOfUrlStream)
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.groupId =
                    if (_cursor.isNull(_columnIndexOfGroupId)) null else _cursor.getLong(_columnIndexOfGroupId)
                _item.logoUrl =
                    if (_cursor.isNull(_columnIndexOfLogoUrl)) null else _cursor.getString(_columnIndexOfLogoUrl)
                _item.groupe =
                    if (_cursor.isNull(_columnIndexOfGroupe)) null else _cursor.getString(_columnIndexOfGroupe)
                _item.description =
                    if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
                _item.note =
                    if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
                _item.idGroupe = _cursor.getInt(_columnIndexOfIdGroupe)
                _item.episodeProgress = _cursor.getLong(_columnIndexOfEpisodeProgress)
                _item.episodeDuration = _cursor.getLong(_columnIndexOfEpisodeDuration)
                _item.tvgId = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
                _item.qualite =
                    if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
                _item.isWatched = _cursor.getInt(_columnIndexOfIsWatched) != 0
                _item.backdropUrl =
                    if (_cursor.isNull(_columnIndexOfBackdropUrl)) null else _cursor.getString(_columnIndexOfBackdropUrl)
                _item.trailerUrl = if (_cursor.isNull(_columnIndexOfTrailerUrl)) null else _cursor.getString(_columnIndexOfTrailerUrl)
                _item.dateAjout = _cursor.getInt(_columnIndexOfDateAjout)
                _item.extension =
                    if (_cursor.isNull(_columnIndexOfExtension)) null else _cursor.getString(_columnIndexOfExtension)
                _item.category_id =
                    if (_cursor.isNull(_columnIndexOfCategoryId)) null else _cursor.getString(_columnIndexOfCategoryId)
                _item.group_order = _cursor.getInt(_columnIndexOfGroupOrder)
                _item.nomSerie =
                    if (_cursor.isNull(_columnIndexOfNomSerie)) null else _cursor.getString(_columnIndexOfNomSerie)
                _item.saisonN = _cursor.getInt(_columnIndexOfSaisonN)
                _item.episodeN = _cursor.getInt(_columnIndexOfEpisodeN)
                _item.titreEpisode =
                    if (_cursor.isNull(_columnIndexOfTitreEpisode)) null else _cursor.getString(_columnIndexOfTitreEpisode)
                _item.genres =
                    if (_cursor.isNull(_columnIndexOfGenres)) null else _cursor.getString(_columnIndexOfGenres)
                _item.dateSortie =
                    if (_cursor.isNull(_columnIndexOfDateSortie)) null else _cursor.getString(_columnIndexOfDateSortie)
                _item.dureeEpisode = _cursor.getInt(_columnIndexOfDureeEpisode)
                _item.acteurs =
                    if (_cursor.isNull(_columnIndexOfActeurs)) null else _cursor.getString(_columnIndexOfActeurs)
                _item.realisateur =
                    if (_cursor.isNull(_columnIndexOfRealisateur)) null else _cursor.getString(_columnIndexOfRealisateur)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun getCount(): Int {
        // Counts rows across all users and playlists, since there is no WHERE clause.
        val _sql: String = "SELECT COUNT(*) FROM series"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(0, _sql)
        val _db: DatabaseBase = b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _result: Int
            // COUNT(*) always yields one row. The 0 fallback only covers a cursor that cannot move
            // to it.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun findRecent(userId: Long, playlistId: Long): ArrayList<Int?> {
        // There is no ORDER BY, so the order of the returned ids is whatever SQLite yields.
        val _sql: String = "SELECT id FROM series WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(2, _sql)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        val _db: DatabaseBase = b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _result: ArrayList<Int?> = ArrayList<Int?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                // A NULL id is kept as a null entry rather than skipped, so the list size equals
                // the row count.
                val _item: Int?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getInt(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun countRecent(userId: Long, playlistId: Long): Int {
        // DISTINCT counts each id once, however many rows share it. NULL ids are not counted.
        val _sql: String = "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(2, _sql)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        val _db: DatabaseBase = b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _result: Int
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun existsByUrl(url: String?): Boolean {
        // The argument is compared with the groupe column. SQLite returns COUNT(*) > 0 as 0 or 1,
        // which is turned into a Boolean below.
        val _sql: String = "SELECT COUNT(*) > 0 FROM series WHERE groupe = ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(1, _sql)
        _statement.bindString(1, url)
        val _db: DatabaseBase = b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _result: Boolean
            // A missing row yields false, the same as no match.
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                _tmp = _cursor.getInt(0)
                _result = _tmp != 0
            } else {
                _result = false
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Runs a statement borrowed from the holder in e, with key bound at index 1. The statement is
     * handed back through l after the transaction ends.
     */
    override fun e0(key: String?) {
        val _db: DatabaseBase = b as WorkDatabase_Impl
        _db.assertNotMainThread()
        val _holder: com.google.crypto.tink.internal.h_2 = e as WorkQuery
        // A null key is bound as NULL instead of being passed to bindString.
        val _stmt: SqliteStatement = _holder.a()
        if (key == null) {
            _stmt.bindNull(1)
        } else {
            _stmt.bindString(1, key)
        }
        _db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
            _holder.l(_stmt)
        }
    }

    override fun deleteByPlaylist(playlistId: Long) {
        // a_3 picks the type of the statement holder kept in d
        when (a_3) {
            12 -> {
                val _db: DatabaseBase = b as AppDatabase_Impl
                _db.assertNotMainThread()
                val _holder: com.google.crypto.tink.internal.h_2 = d as SqlQueryStatement
                val _stmt: SqliteStatement = _holder.a()
                _stmt.bindLong(1, playlistId)
                // The outer try makes sure l returns the statement to its holder even if
                // beginTransaction or endTransaction throws.
                try {
                    _db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        _db.setTransactionSuccessful()
                    } finally {
                        _db.endTransaction()
                    }
                } finally {
                    // The statement must go back to the same holder it came from, and it is not
                    // used after this.
                    _holder.l(_stmt)
                }
            }

            13 -> {
                val _db: DatabaseBase = b as AppDatabase_Impl
                _db.assertNotMainThread()
                val _holder: com.google.crypto.tink.internal.h_2 = d as SqlQueryStatement
                val _stmt: SqliteStatement = _holder.a()
                _stmt.bindLong(1, playlistId)
                try {
                    _db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        _db.setTransactionSuccessful()
                    } finally {
                        _db.endTransaction()
                    }
                } finally {
                    _holder.l(_stmt)
                }
            }

            else -> {
                val _db: DatabaseBase = b as AppDatabase_Impl
                _db.assertNotMainThread()
                val _holder: com.google.crypto.tink.internal.h_2 = d as WorkQuery
                val _stmt: SqliteStatement = _holder.a()
                _stmt.bindLong(1, playlistId)
                try {
                    _db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        _db.setTransactionSuccessful()
                    } finally {
                        _db.endTransaction()
                    }
                } finally {
                    _holder.l(_stmt)
                }
            }
        }
    }

    override fun f0(id: GenerationalId): SystemIdInfo? {
        return SystemIdInfoDao.B(this, id)
    }

    /**
     * Builds a new Dispatcher on every call. Each dependency is fetched again from its provider,
     * in the order b, c, d, e.
     */
    override fun get(): Any {
        val executor = (b as InstanceProvider<*>).get() as Executor
        val authHandler = (c as InstanceProvider<*>).get() as AuthHandler
        // d is read through Factory rather than InstanceProvider, so it must hold that type.
        val configStore = (d as Factory<*>).get() as ConfigStore
        val cacheStore = (e as InstanceProvider<*>).get() as CacheStore
        return Dispatcher(executor, authHandler, configStore, cacheStore)
    }

    /**
     * The Cipher in c is shared and re-initialised on every call. Synchronized keeps concurrent
     * calls from interleaving init and doFinal on it.
     */
    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun decrypt(
        ciphertext: ByteBuffer,
        ciphertextOffset: Int,
        isTag: Boolean,
        plaintext: ByteBuffer,
    ) {
        // The parameter spec is built from the bytes in d together with ciphertextOffset and
        // isTag. The cipher is then reset with the key in b before decrypting. doFinal reads all
        // remaining bytes of ciphertext and writes into plaintext, advancing both buffers'
        // positions. Too little room in plaintext throws ShortBufferException. A failed tag check
        // throws AEADBadTagException, a subclass of GeneralSecurityException.
        val spec: GCMParameterSpec = AesGcmParams.buildSpec(d as ByteArray, ciphertextOffset, isTag)
        (c as Cipher).init(Cipher.DECRYPT_MODE, b as SecretKeySpec, spec)
        (c as Cipher).doFinal(ciphertext, plaintext)
    }
}
