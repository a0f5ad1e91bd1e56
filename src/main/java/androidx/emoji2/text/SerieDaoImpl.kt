package androidx.emoji2.text

import android.database.Cursor
import android.os.Handler
import android.os.Message
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.model.SystemIdInfoDao
import app.util.PageBackwardCommand
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.entity.SerieProgressEntity
import app.epg.EpisodeProgressInserter
import app.epg.ProgressDeleteStatement
import app.epg.SqlQueryProvider
import h8.HandlerHolder
import h8.HandlerMessage
import h8.HandlerRef
import i9.AeadCipher
import app.tagged.PageForwardCommand
import m.ActionModeCallback
import mc.Awaitable
import mc.Channel
import p2.RoomSqlQuery
import r6.ConstraintListener
import uc.Mutex
import v0.ViewTagStore
import app.epg.SqlQueryStatement
import w0.AccessibilityActionInfo
import java.util.ArrayList

// This file shows part of the class SerieDaoImpl, which is split over several files.
// This part holds the series queries, the locked coroutine step, handler scheduling
// and the accessibility action setup for the pager.
// Members used here, declared in other parts:
//   fun searchSeriesFiltered(query: String, userId: Long, limit: Int, playlistId: Long): ArrayList<SerieEntity>
//   fun findAllByGroup(userId: Long, playlistId: Long): ArrayList<SerieEntity>
//   fun deleteByPlaylist(playlistId: Long)
//   suspend fun runSyncCoroutine()
//   fun isCurrent(message: HandlerMessage): Boolean
public class SerieDaoImpl : SerieDao, AeadCipher, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao,
    SerieFavoriteDao, SerieProgressDao, ActionModeCallback, ConstraintListener,
    SystemIdInfoDao {
  /**
   * All four fields are untyped, and each method casts them to the type it expects. For example,
   * database is read as AppDatabase_Impl, Mutex and PageForwardCommand, and is also used as a lock
   * monitor. Calling a method while a field holds another type throws ClassCastException.
   */
  @JvmField
  var database: Any? = null

  @JvmField
  var secondary: Any? = null

  @JvmField
  var current: Any? = null

  @JvmField
  var cache: Any? = null

  /**
   * Acts only on a request that isCurrent accepts, and only while its record is pending. The check
   * and the update both run under the monitor of database, so pending is cleared and rescheduled
   * once per lock hold. A null database throws NullPointerException before anything else runs.
   */
  fun clearPendingRequest(request: HandlerMessage): Unit {
    synchronized(this.database!!) {
      if (this.isCurrent(request)) {
        val record: HandlerRef = this.current as HandlerRef
        if (record.pending) {
          record.pending = false
          this.scheduleDelayed(record)
        }
      }
    }
  }

  /**
   * Returns the rows for one userId, playlistId and groupId, newest dateAjout first, or an empty
   * list when nothing matches. Column indices are looked up by name once before the loop, so the
   * column order of the table does not matter.
   */
  override fun findByRange(
    userId: Long,
    playlistId: Long,
    groupId: Long,
  ): ArrayList<SerieEntity> {
    val sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC"
    val roomQuery: RoomSqlQuery = RoomSqlQuery.acquire(3, sql)
    roomQuery.bindLong(1, userId)
    roomQuery.bindLong(2, playlistId)
    roomQuery.bindLong(3, groupId)
    val db: AppDatabase_Impl = this.database as AppDatabase_Impl
    db.assertOpen()
    val cursor: Cursor = com.bumptech.glide.e_2.G(db, roomQuery, false)

    try {
      val idColumn: Int = com.bumptech.glide.d_2.n("id", cursor)
      val nomColumn: Int = com.bumptech.glide.d_2.n("nom", cursor)
      val urlStreamColumn: Int = com.bumptech.glide.d_2.n("urlStream", cursor)
      val userIdColumn: Int = com.bumptech.glide.d_2.n("userId", cursor)
      val playlistIdColumn: Int = com.bumptech.glide.d_2.n("playlistId", cursor)
      val groupIdColumn: Int = com.bumptech.glide.d_2.n("groupId", cursor)
      val logoUrlColumn: Int = com.bumptech.glide.d_2.n("logoUrl", cursor)
      val groupeColumn: Int = com.bumptech.glide.d_2.n("groupe", cursor)
      val descriptionColumn: Int = com.bumptech.glide.d_2.n("description", cursor)
      val noteColumn: Int = com.bumptech.glide.d_2.n("note", cursor)
      val idGroupeColumn: Int = com.bumptech.glide.d_2.n("idGroupe", cursor)
      val episodeProgressColumn: Int = com.bumptech.glide.d_2.n("episodeProgress", cursor)
      val episodeDurationColumn: Int = com.bumptech.glide.d_2.n("episodeDuration", cursor)
      val tvgIdColumn: Int = com.bumptech.glide.d_2.n("tvgId", cursor)
      val qualiteColumn: Int = com.bumptech.glide.d_2.n("qualite", cursor)
      val isWatchedColumn: Int = com.bumptech.glide.d_2.n("isWatched", cursor)
      val backdropUrlColumn: Int = com.bumptech.glide.d_2.n("backdropUrl", cursor)
      val trailerUrlColumn: Int = com.bumptech.glide.d_2.n("trailerUrl", cursor)
      val dateAjoutColumn: Int = com.bumptech.glide.d_2.n("dateAjout", cursor)
      val extensionColumn: Int = com.bumptech.glide.d_2.n("extension", cursor)
      val categoryIdColumn: Int = com.bumptech.glide.d_2.n("category_id", cursor)
      val groupOrderColumn: Int = com.bumptech.glide.d_2.n("group_order", cursor)
      val nomSerieColumn: Int = com.bumptech.glide.d_2.n("nomSerie", cursor)
      val saisonNColumn: Int = com.bumptech.glide.d_2.n("saisonN", cursor)
      val episodeNColumn: Int = com.bumptech.glide.d_2.n("episodeN", cursor)
      val titreEpisodeColumn: Int = com.bumptech.glide.d_2.n("titreEpisode", cursor)
      val genresColumn: Int = com.bumptech.glide.d_2.n("genres", cursor)
      val dateSortieColumn: Int = com.bumptech.glide.d_2.n("dateSortie", cursor)
      val dureeEpisodeColumn: Int = com.bumptech.glide.d_2.n("dureeEpisode", cursor)
      val acteursColumn: Int = com.bumptech.glide.d_2.n("acteurs", cursor)
      val realisateurColumn: Int = com.bumptech.glide.d_2.n("realisateur", cursor)
      // Sized to the row count, so the list is not grown while it is filled.
      val list: ArrayList<SerieEntity> = ArrayList<SerieEntity>(cursor.getCount())

      while (cursor.moveToNext()) {
        val entity: SerieEntity = SerieEntity()
        entity.seriesId = cursor.getInt(idColumn)
        val nom: String?
        if (cursor.isNull(nomColumn)) {
          nom = null
        } else {
          nom = cursor.getString(nomColumn)
        }

        entity.title = nom
        val urlStream: String?
        if (cursor.isNull(urlStreamColumn)) {
          urlStream = null
        } else {
          urlStream = cursor.getString(urlStreamColumn)
        }

        entity.posterUrl = urlStream
        entity.dateAdded = cursor.getLong(userIdColumn)
        entity.updatedTime = cursor.getLong(playlistIdColumn)
        val groupIdValue: Long?
        if (cursor.isNull(groupIdColumn)) {
          groupIdValue = null
        } else {
          groupIdValue = cursor.getLong(groupIdColumn)
        }

        entity.playlistId = groupIdValue
        val logoUrl: String?
        if (cursor.isNull(logoUrlColumn)) {
          logoUrl = null
        } else {
          logoUrl = cursor.getString(logoUrlColumn)
        }

        entity.groupTitle = logoUrl
        entity.categoryName = if (cursor.isNull(groupeColumn)) null else cursor.getString(groupeColumn)
        entity.language = if (cursor.isNull(descriptionColumn)) null else cursor.getString(descriptionColumn)
        entity.releaseYear = if (cursor.isNull(noteColumn)) null else cursor.getString(noteColumn)
        entity.season = cursor.getInt(idGroupeColumn)
        entity.startTime = cursor.getLong(episodeProgressColumn)
        entity.endTime = cursor.getLong(episodeDurationColumn)
        entity.plot = if (cursor.isNull(tvgIdColumn)) null else cursor.getString(tvgIdColumn)
        entity.castList = if (cursor.isNull(qualiteColumn)) null else cursor.getString(qualiteColumn)
        // Any nonzero isWatched value reads as true; only 0 reads as false.
        entity.favorite = cursor.getInt(isWatchedColumn) != 0
        entity.director = if (cursor.isNull(backdropUrlColumn)) null else cursor.getString(backdropUrlColumn)
        entity.genre = if (cursor.isNull(trailerUrlColumn)) null else cursor.getString(trailerUrlColumn)
        entity.rating = cursor.getInt(dateAjoutColumn)
        entity.airDate = if (cursor.isNull(extensionColumn)) null else cursor.getString(extensionColumn)
        entity.imdbId = if (cursor.isNull(categoryIdColumn)) null else cursor.getString(categoryIdColumn)
        entity.episodeCount = cursor.getInt(groupOrderColumn)
        entity.extraInfo = if (cursor.isNull(nomSerieColumn)) null else cursor.getString(nomSerieColumn)
        entity.watchedCount = cursor.getInt(saisonNColumn)
        entity.totalEpisodes = cursor.getInt(episodeNColumn)
        entity.sourceUrl = if (cursor.isNull(titreEpisodeColumn)) null else cursor.getString(titreEpisodeColumn)
        entity.backdropUrl = if (cursor.isNull(genresColumn)) null else cursor.getString(genresColumn)
        entity.trailerUrl = if (cursor.isNull(dateSortieColumn)) null else cursor.getString(dateSortieColumn)
        entity.ratingVotes = cursor.getInt(dureeEpisodeColumn)
        entity.playlistName = if (cursor.isNull(acteursColumn)) null else cursor.getString(acteursColumn)
        entity.extraMeta = if (cursor.isNull(realisateurColumn)) null else cursor.getString(realisateurColumn)
        list.add(entity)
      }

      return list
    } finally {
      cursor.close()
      roomQuery.release()
    }
  }

  /**
   * The closed state is checked twice. The first check skips waiting on the mutex when the channel
   * is already closed. The second catches a close that happened while this coroutine waited, so
   * runSyncCoroutine does not start after that.
   */
  public suspend fun lockAndRunSuspend() {
    if ((this.secondary as Channel).isClosed()) {
      return
    }

    val mutex: Mutex = this.database as Mutex
    mutex.lock()

    try {
      if (!(this.secondary as Channel).isClosed()) {
        this.runSyncCoroutine()
        // complete(Unit) is reached only when runSyncCoroutine returns normally. A throw or
        // cancellation skips it, and the finally block still unlocks the mutex.
        val deferred: Awaitable = this.secondary as Channel
        deferred.complete(Unit)
      }
    } finally {
      mutex.unlock(null)
    }
  }

  override fun searchSeries(
    query: String,
    userId: Long,
    limit: Int,
    playlistId: Long,
  ): ArrayList<SerieEntity> {
    // query goes into LIKE unchanged, so callers must add their own % wildcards. Without them only
    // whole names match, and SQLite LIKE ignores case for ASCII letters only. Example: "%news%"
    // with limit 20 returns at most the 20 newest names containing "news".
    val sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
    val roomQuery: RoomSqlQuery = RoomSqlQuery.acquire(5, sql)
    roomQuery.bindLong(1, userId)
    roomQuery.bindLong(2, playlistId)
    roomQuery.bindString(3, query)
    // In SQLite a negative LIMIT removes the cap, so a negative limit returns every match.
    roomQuery.bindLong(4, limit.toLong())
    // OFFSET is always 0, so only the first page of results is ever returned.
    roomQuery.bindLong(5, 0L)
    val db: AppDatabase_Impl = this.database as AppDatabase_Impl
    db.assertOpen()
    val cursor: Cursor = com.bumptech.glide.e_2.G(db, roomQuery, false)

    try {
      val idColumn: Int = com.bumptech.glide.d_2.n("id", cursor)
      val nomColumn: Int = com.bumptech.glide.d_2.n("nom", cursor)
      val urlStreamColumn: Int = com.bumptech.glide.d_2.n("urlStream", cursor)
      val userIdColumn: Int = com.bumptech.glide.d_2.n("userId", cursor)
      val playlistIdColumn: Int = com.bumptech.glide.d_2.n("playlistId", cursor)
      val groupIdColumn: Int = com.bumptech.glide.d_2.n("groupId", cursor)
      val logoUrlColumn: Int = com.bumptech.glide.d_2.n("logoUrl", cursor)
      val groupeColumn: Int = com.bumptech.glide.d_2.n("groupe", cursor)
      val descriptionColumn: Int = com.bumptech.glide.d_2.n("description", cursor)
      val noteColumn: Int = com.bumptech.glide.d_2.n("note", cursor)
      val idGroupeColumn: Int = com.bumptech.glide.d_2.n("idGroupe", cursor)
      val episodeProgressColumn: Int = com.bumptech.glide.d_2.n("episodeProgress", cursor)
      val episodeDurationColumn: Int = com.bumptech.glide.d_2.n("episodeDuration", cursor)
      val tvgIdColumn: Int = com.bumptech.glide.d_2.n("tvgId", cursor)
      val qualiteColumn: Int = com.bumptech.glide.d_2.n("qualite", cursor)
      val isWatchedColumn: Int = com.bumptech.glide.d_2.n("isWatched", cursor)
      val backdropUrlColumn: Int = com.bumptech.glide.d_2.n("backdropUrl", cursor)
      val trailerUrlColumn: Int = com.bumptech.glide.d_2.n("trailerUrl", cursor)
      val dateAjoutColumn: Int = com.bumptech.glide.d_2.n("dateAjout", cursor)
      val extensionColumn: Int = com.bumptech.glide.d_2.n("extension", cursor)
      val categoryIdColumn: Int = com.bumptech.glide.d_2.n("category_id", cursor)
      val groupOrderColumn: Int = com.bumptech.glide.d_2.n("group_order", cursor)
      val nomSerieColumn: Int = com.bumptech.glide.d_2.n("nomSerie", cursor)
      val saisonNColumn: Int = com.bumptech.glide.d_2.n("saisonN", cursor)
      val episodeNColumn: Int = com.bumptech.glide.d_2.n("episodeN", cursor)
      val titreEpisodeColumn: Int = com.bumptech.glide.d_2.n("titreEpisode", cursor)
      val genresColumn: Int = com.bumptech.glide.d_2.n("genres", cursor)
      val dateSortieColumn: Int = com.bumptech.glide.d_2.n("dateSortie", cursor)
      val dureeEpisodeColumn: Int = com.bumptech.glide.d_2.n("dureeEpisode", cursor)
      val acteursColumn: Int = com.bumptech.glide.d_2.n("acteurs", cursor)
      val realisateurColumn: Int = com.bumptech.glide.d_2.n("realisateur", cursor)
      val list: ArrayList<SerieEntity> = ArrayList<SerieEntity>(cursor.getCount())

      while (cursor.moveToNext()) {
        val entity: SerieEntity = SerieEntity()
        entity.seriesId = cursor.getInt(idColumn)
        val nom: String?
        if (cursor.isNull(nomColumn)) {
          nom = null
        } else {
          nom = cursor.getString(nomColumn)
        }

        entity.title = nom
        val urlStream: String?
        if (cursor.isNull(urlStreamColumn)) {
          urlStream = null
        } else {
          urlStream = cursor.getString(urlStreamColumn)
        }

        entity.posterUrl = urlStream
        entity.dateAdded = cursor.getLong(userIdColumn)
        entity.updatedTime = cursor.getLong(playlistIdColumn)
        val groupIdValue: Long?
        if (cursor.isNull(groupIdColumn)) {
          groupIdValue = null
        } else {
          groupIdValue = cursor.getLong(groupIdColumn)
        }

        entity.playlistId = groupIdValue
        val logoUrl: String?
        if (cursor.isNull(logoUrlColumn)) {
          logoUrl = null
        } else {
          logoUrl = cursor.getString(logoUrlColumn)
        }

        entity.groupTitle = logoUrl
        entity.categoryName = if (cursor.isNull(groupeColumn)) null else cursor.getString(groupeColumn)
        entity.language = if (cursor.isNull(descriptionColumn)) null else cursor.getString(descriptionColumn)
        entity.releaseYear = if (cursor.isNull(noteColumn)) null else cursor.getString(noteColumn)
        entity.season = cursor.getInt(idGroupeColumn)
        entity.startTime = cursor.getLong(episodeProgressColumn)
        entity.endTime = cursor.getLong(episodeDurationColumn)
        entity.plot = if (cursor.isNull(tvgIdColumn)) null else cursor.getString(tvgIdColumn)
        val qualite: String?
        if (cursor.isNull(qualiteColumn)) {
          qualite = null
        } else {
          qualite = cursor.getString(qualiteColumn)
        }

        entity.castList = qualite
        entity.favorite = cursor.getInt(isWatchedColumn) != 0
        val backdropUrl: String?
        if (cursor.isNull(backdropUrlColumn)) {
          backdropUrl = null
        } else {
          backdropUrl = cursor.getString(backdropUrlColumn)
        }

        entity.director = backdropUrl
        val trailerUrl: String?
        if (cursor.isNull(trailerUrlColumn)) {
          trailerUrl = null
        } else {
          trailerUrl = cursor.getString(trailerUrlColumn)
        }

        entity.genre = trailerUrl
        entity.rating = cursor.getInt(dateAjoutColumn)
        val extension: String?
        if (cursor.isNull(extensionColumn)) {
          extension = null
        } else {
          extension = cursor.getString(extensionColumn)
        }

        entity.airDate = extension
        val categoryId: String?
        if (cursor.isNull(categoryIdColumn)) {
          categoryId = null
        } else {
          categoryId = cursor.getString(categoryIdColumn)
        }

        entity.imdbId = categoryId
        entity.episodeCount = cursor.getInt(groupOrderColumn)
        val nomSerie: String?
        if (cursor.isNull(nomSerieColumn)) {
          nomSerie = null
        } else {
          nomSerie = cursor.getString(nomSerieColumn)
        }

        entity.extraInfo = nomSerie
        entity.watchedCount = cursor.getInt(saisonNColumn)
        entity.totalEpisodes = cursor.getInt(episodeNColumn)
        val titreEpisode: String?
        if (cursor.isNull(titreEpisodeColumn)) {
          titreEpisode = null
        } else {
          titreEpisode = cursor.getString(titreEpisodeColumn)
        }

        entity.sourceUrl = titreEpisode
        val genres: String?
        if (cursor.isNull(genresColumn)) {
          genres = null
        } else {
          genres = cursor.getString(genresColumn)
        }

        entity.backdropUrl = genres
        val dateSortie: String?
        if (cursor.isNull(dateSortieColumn)) {
          dateSortie = null
        } else {
          dateSortie = cursor.getString(dateSortieColumn)
        }

        entity.trailerUrl = dateSortie
        entity.ratingVotes = cursor.getInt(dureeEpisodeColumn)
        val acteurs: String?
        if (cursor.isNull(acteursColumn)) {
          acteurs = null
        } else {
          acteurs = cursor.getString(acteursColumn)
        }

        entity.playlistName = acteurs
        val realisateur: String?
        if (cursor.isNull(realisateurColumn)) {
          realisateur = null
        } else {
          realisateur = cursor.getString(realisateurColumn)
        }

        entity.extraMeta = realisateur
        list.add(entity)
      }

      return list
    } finally {
      cursor.close()
      roomQuery.release()
    }
  }

  fun scheduleDelayed(record: HandlerRef) {
    var duration: Int = record.duration
    // A duration of -2 returns before the removal below, so any message already queued for this
    // record stays queued.
    if (duration == -2) {
      return
    } else {
      // Non-positive durations stand for the preset short (-1) or long delays
      if (duration <= 0) {
        // For example, -1 gives 1500 ms, while 0 or -3 gives 2750 ms. A positive value such as
        // 4000 is used as-is.
        duration = if (duration == -1) 1500 else 2750
      }

      val handler: Handler = this.secondary as Handler
      // Message.obtain stores record as the message object, so this removal drops every earlier
      // message for the same record. Without it, each reschedule would queue another delivery.
      handler.removeCallbacksAndMessages(record)
      handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration.toLong())
    }
  }

  /**
   * The first placeholder is always bound to 1 and the second to url. If execute throws,
   * endTransaction runs without setTransactionSuccessful and the change is rolled back.
   */
  override fun deleteByUrl(url: String) {
    val db: AppDatabase_Impl = this.database as AppDatabase_Impl
    db.assertOpen()
    val statementSource: com.google.crypto.tink.internal.h_2 = this.cache as SqlQueryProvider
    val statement: SqlQueryStatement = statementSource.a()
    statement.bindLong(1, 1L)
    statement.bindString(2, url)

    try {
      db.beginTransaction()

      try {
        statement.execute()
        db.setTransactionSuccessful()
      } finally {
        db.endTransaction()
      }
    } finally {
      // The statement is handed back through l even when beginTransaction or execute throws. It
      // must not be used after this.
      statementSource.l(statement)
    }
  }

  /**
   * Moves the queued record into current and empties cache, so a second call with nothing queued
   * does nothing.
   */
  fun dispatchPending() {
    val next: HandlerRef? = this.cache as HandlerRef?
    if (next != null) {
      this.current = next
      this.cache = null
      val callback: HandlerMessage? = next.callback.get() as HandlerMessage?
      if (callback != null) {
        val handler: Handler = HandlerHolder.handler
        handler.sendMessage(handler.obtainMessage(0, callback.token))
      } else {
        // When callback.get() yields null, no message is sent. current is reset so no record stays
        // current without a message sent for it.
        this.current = null
      }
    }
  }

  /**
   * Binds userId, playlistId and idGroupe in that placeholder order. As in deleteByUrl, a failing
   * execute is rolled back and the statement is still handed back.
   */
  override fun deleteProgress(
    userId: Long,
    playlistId: Long,
    idGroupe: String,
  ) {
    val db: AppDatabase_Impl = this.database as AppDatabase_Impl
    db.assertOpen()
    val statementSource: com.google.crypto.tink.internal.h_2 = this.secondary as ProgressDeleteStatement
    val statement: SqlQueryStatement = statementSource.a()
    statement.bindLong(1, userId)
    statement.bindLong(2, playlistId)
    statement.bindString(3, idGroupe)

    try {
      db.beginTransaction()

      try {
        statement.execute()
        db.setTransactionSuccessful()
      } finally {
        db.endTransaction()
      }
    } finally {
      statementSource.l(statement)
    }
  }

  /**
   * All four page actions are removed before any check. So a missing adapter, zero items or a
   * false viewPager.u leaves no action from an earlier state behind.
   */
  fun updateAccessibilityActions() {
    val viewPager: ViewPager2 = this.cache as ViewPager2

    ViewTagStore.removeAction(android.R.id.accessibilityActionPageLeft, viewPager)
    ViewTagStore.resetActionState(0, viewPager)
    ViewTagStore.removeAction(android.R.id.accessibilityActionPageRight, viewPager)
    ViewTagStore.resetActionState(0, viewPager)
    ViewTagStore.removeAction(android.R.id.accessibilityActionPageUp, viewPager)
    ViewTagStore.resetActionState(0, viewPager)
    ViewTagStore.removeAction(android.R.id.accessibilityActionPageDown, viewPager)
    ViewTagStore.resetActionState(0, viewPager)
    if (viewPager.getAdapter() == null) {
      return
    }

    val itemCount: Int = viewPager.getAdapter()!!.getItemCount()
    if (itemCount == 0) {
      return
    }

    if (!viewPager.u) {
      return
    }

    val orientation: Int = viewPager.getOrientation()
    val previousCommand: PageBackwardCommand = this.secondary as PageBackwardCommand
    val nextCommand: PageForwardCommand = this.database as PageForwardCommand
    // Orientation 0 is ViewPager2.ORIENTATION_HORIZONTAL; any other value is treated as vertical.
    if (orientation == 0) {
      // In right-to-left layouts the left and right page actions swap
      val isRtl: Boolean = viewPager.j.I() == 1
      val nextAction: Int = if (isRtl) android.R.id.accessibilityActionPageLeft else android.R.id.accessibilityActionPageRight
      val previousAction: Int = if (isRtl) android.R.id.accessibilityActionPageRight else android.R.id.accessibilityActionPageLeft
      // The forward action is offered only below the last index, and the backward action only when
      // d is above 0. For example, with 5 items forward is added for d from 0 to 3, and with 1
      // item neither action is added.
      if (viewPager.d < itemCount - 1) {
        ViewTagStore.setAction(viewPager, AccessibilityActionInfo(nextAction, null as String?), nextCommand)
      }

      if (viewPager.d > 0) {
        ViewTagStore.setAction(viewPager, AccessibilityActionInfo(previousAction, null as String?), previousCommand)
      }
    } else {
      // In vertical orientation, down maps to forward and up to backward, with no right-to-left
      // swap.
      if (viewPager.d < itemCount - 1) {
        ViewTagStore.setAction(
          viewPager,
          AccessibilityActionInfo(android.R.id.accessibilityActionPageDown, null as String?),
          nextCommand
        )
      }

      if (viewPager.d > 0) {
        ViewTagStore.setAction(
          viewPager,
          AccessibilityActionInfo(android.R.id.accessibilityActionPageUp, null as String?),
          previousCommand
        )
      }
    }
  }

  /**
   * The insert runs inside a transaction. If it throws, endTransaction runs without
   * setTransactionSuccessful and nothing is kept.
   */
  override fun saveProgress(progress: SerieProgressEntity) {
    val db: AppDatabase_Impl = this.database as AppDatabase_Impl
    db.assertOpen()
    db.beginTransaction()

    try {
      (this.cache as EpisodeProgressInserter).insert(progress)
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }
}
