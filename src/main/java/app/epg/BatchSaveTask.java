/*
 * Writes one batch of catalogue content to the local database, choosing by kind among channels (0
 * and 4), films (1 and 3) and series (2 and every other value). Each branch keeps the same order:
 * bulk-insert the new rows when there are any, then for each updated item look up the stored row,
 * copy the incoming fields onto it and save it, and last store the content hashes. The six fields
 * are set once in the constructor and only read in run, which takes the lists as they are when it
 * executes.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;

import java.util.ArrayList;
import java.util.Iterator;

// Sauvegarde par lots des chaînes, films ou séries (nouveaux et mis à jour) et de leurs hashes
public final class BatchSaveTask implements Runnable {
  /**
   * Selects the branch in run: 0 channels, 1 and 3 films, 2 and any value outside 0 to 4 series;
   * 3, 4 and the default write hashes one by one and log under a different tag.
   */
  public final int kind;
  /**
   * Handed whole to the bulk insert of the chosen DAO through a raw type, so its element type must
   * match kind.
   */
  public final ArrayList<?> newItems;
  public final AppDatabase database;
  /**
   * Each element is cast to the entity class of kind, so a mismatched element throws
   * ClassCastException and stops the batch after whatever inserts already ran.
   */
  public final ArrayList<?> updatedItems;
  /**
   * Stored after all items; cases 3, 4 and the default cast each element to ContentHashEntity,
   * while cases 0 to 2 pass the list as a whole.
   */
  public final ArrayList<?> hashes;
  public final ContentHashDao hashDao;

  public BatchSaveTask(ArrayList<?> newItems, AppDatabase database, ArrayList<?> updatedItems,
      ArrayList<?> hashes, ContentHashDao hashDao, int kind) {
    this.kind = kind;
    this.newItems = newItems;
    this.database = database;
    this.updatedItems = updatedItems;
    this.hashes = hashes;
    this.hashDao = hashDao;
  }

  @Override
  public final void run() {
    ContentHashDao hashDao = this.hashDao;
    ArrayList hashes = this.hashes;
    ArrayList updatedItems = this.updatedItems;
    AppDatabase database = this.database;
    ArrayList newItems = this.newItems;
    switch (kind) {
      case 0: {
        int scheduleRequestCode = UpdateService.SCHEDULE_REQUEST_CODE;
        // The empty check skips both the DAO call and the log line when the batch has no new rows.
        if (!newItems.isEmpty()) {
          database.getChaineTvDao().insertAll(newItems);
          Log.v("UpdateService", "[Chaînes] Lot sauvegardé: " + newItems.size() + " nouvelles chaînes");
        }
        Iterator it = updatedItems.iterator();
        while (it.hasNext()) {
          ChaineTVEntity entity = (ChaineTVEntity) it.next();
          // Looks up the stored row by (channel id, playlistId, userId). If no row matches, that
          // update is dropped silently and is not inserted.
          ChaineTVEntity entity2 = database.getChaineTvDao().findFirstById(entity.id, entity.epochEnd, entity.epochStart);
          if (entity2 != null) {
            entity2.setNom(entity.getNom());
            String str = entity.getLogoUrl();
            // A missing logo URL is stored as an empty string, so the rewritten row never carries
            // a null logo URL.
            if (str == null) str = "";
            entity2.setLogoUrl(str);
            entity2.logo = entity.logo;
            entity2.tvgId = entity.tvgId;
            entity2.type = entity.type;
            entity2.title = entity.title;
            entity2.type = entity.type;
            entity2.setDateAjout(entity.getDateAjout());
            entity2.groupIndex = entity.groupIndex;
            // The stored row, now holding the incoming values, is written back through insert
            // rather than an update call, unlike the film branches.
            database.getChaineTvDao().insert(entity2);
          }
        }
        // Hashes are written only after every insert and update above has returned, so a DAO
        // exception earlier in run leaves this batch's hashes unstored.
        if (!hashes.isEmpty()) hashDao.insertHashes(hashes);
        return;
      }
      case 1: {
        int scheduleRequestCode = UpdateService.SCHEDULE_REQUEST_CODE;
        if (!newItems.isEmpty()) {
          database.getFilmDao().insertFilms(newItems);
          Log.v("UpdateService", "[Films] Lot sauvegardé: " + newItems.size() + " nouveaux films");
        }
        Iterator it = updatedItems.iterator();
        while (it.hasNext()) {
          FilmEntity entity = (FilmEntity) it.next();
          // Matched on streamId, positionMs and lengthMs of the incoming film; a film with no
          // stored match is skipped and not inserted.
          FilmEntity entity2 = database.getFilmDao().findFilm(entity.streamId, entity.positionMs, entity.lengthMs);
          if (entity2 != null) {
            entity2.name = entity.name;
            entity2.rating = entity.rating;
            entity2.coverUrl = entity.coverUrl;
            entity2.description = entity.description;
            entity2.genre = entity.genre;
            entity2.containerExtension = entity.containerExtension;
            entity2.releaseDate = entity.releaseDate;
            entity2.duration = entity.duration;
            // Only the eight copied fields change; every other column of the stored film keeps its
            // value.
            database.getFilmDao().updateFilm(entity2);
          }
        }
        if (!hashes.isEmpty()) hashDao.insertHashes(hashes);
        return;
      }
      case 2: {
        int scheduleRequestCode = UpdateService.SCHEDULE_REQUEST_CODE;
        if (!newItems.isEmpty()) {
          database.getSerieDao().insertAll(newItems);
          Log.v("UpdateService", "[Séries] Lot sauvegardé: " + newItems.size() + " nouvelles séries");
        }
        Iterator it = updatedItems.iterator();
        while (it.hasNext()) {
          SerieEntity entity = (SerieEntity) it.next();
          // Matched on seriesId, dateAdded and updatedTime; an incoming series with no stored
          // match is dropped, and only six fields are copied onto a match.
          SerieEntity entity2 = database.getSerieDao().findOne(entity.seriesId, entity.dateAdded, entity.updatedTime);
          if (entity2 != null) {
            entity2.title = entity.title;
            entity2.genre = entity.genre;
            entity2.plot = entity.plot;
            entity2.rating = entity.rating;
            entity2.groupTitle = entity.groupTitle;
            entity2.trailerUrl = entity.trailerUrl;
            database.getSerieDao().insertSerie(entity2);
          }
        }
        if (!hashes.isEmpty()) hashDao.insertHashes(hashes);
        return;
      }
      // Same film steps as kind 1, but hashes go in one at a time and the log lines use the
      // UpdateServiceLogic tag.
      case 3: {
        if (!newItems.isEmpty()) {
          database.getFilmDao().insertFilms(newItems);
          Log.v("UpdateServiceLogic", "[Films] Lot sauvegardé: " + newItems.size() + " nouveaux films");
        }
        Iterator it = updatedItems.iterator();
        while (it.hasNext()) {
          FilmEntity entity = (FilmEntity) it.next();
          FilmEntity entity2 = database.getFilmDao().findFilm(entity.streamId, entity.positionMs, entity.lengthMs);
          if (entity2 != null) {
            entity2.name = entity.name;
            entity2.rating = entity.rating;
            entity2.coverUrl = entity.coverUrl;
            entity2.description = entity.description;
            entity2.genre = entity.genre;
            entity2.containerExtension = entity.containerExtension;
            entity2.releaseDate = entity.releaseDate;
            entity2.duration = entity.duration;
            database.getFilmDao().updateFilm(entity2);
          }
        }
        // Inserting hash by hash means a failure part way leaves the earlier hashes stored; the
        // count logged after the loop is the full list size.
        if (!hashes.isEmpty()) {
          Iterator it2 = hashes.iterator();
          while (it2.hasNext()) hashDao.insertHash((ContentHashEntity) it2.next());
          Log.v("UpdateServiceLogic", "[Films] " + hashes.size() + " hashes mis à jour");
        }
        return;
      }
      // Same channel steps as kind 0, differing only in per-hash inserts and the log tag.
      case 4: {
        if (!newItems.isEmpty()) {
          database.getChaineTvDao().insertAll(newItems);
          Log.v("UpdateServiceLogic", "[Chaînes] Lot sauvegardé: " + newItems.size() + " nouvelles chaînes");
        }
        Iterator it = updatedItems.iterator();
        while (it.hasNext()) {
          ChaineTVEntity entity = (ChaineTVEntity) it.next();
          ChaineTVEntity entity2 = database.getChaineTvDao().findFirstById(entity.id, entity.epochEnd, entity.epochStart);
          if (entity2 != null) {
            entity2.setNom(entity.getNom());
            String str = entity.getLogoUrl();
            if (str == null) str = "";
            entity2.setLogoUrl(str);
            entity2.logo = entity.logo;
            entity2.tvgId = entity.tvgId;
            entity2.type = entity.type;
            entity2.title = entity.title;
            entity2.type = entity.type;
            entity2.setDateAjout(entity.getDateAjout());
            entity2.groupIndex = entity.groupIndex;
            database.getChaineTvDao().insert(entity2);
          }
        }
        if (!hashes.isEmpty()) {
          Iterator it2 = hashes.iterator();
          while (it2.hasNext()) hashDao.insertHash((ContentHashEntity) it2.next());
          Log.v("UpdateServiceLogic", "[Chaînes] " + hashes.size() + " hashes mis à jour");
        }
        return;
      }
      // Reached by every kind other than 0 to 4, so any unexpected value is handled as a series
      // batch and its items are cast to SerieEntity.
      default: {
        if (!newItems.isEmpty()) {
          database.getSerieDao().insertAll(newItems);
          Log.v("UpdateServiceLogic", "[Séries] Lot sauvegardé: " + newItems.size() + " nouvelles séries");
        }
        Iterator it = updatedItems.iterator();
        while (it.hasNext()) {
          SerieEntity entity = (SerieEntity) it.next();
          SerieEntity entity2 = database.getSerieDao().findOne(entity.seriesId, entity.dateAdded, entity.updatedTime);
          if (entity2 != null) {
            // This branch also copies backdropUrl, which kind 2 leaves as stored.
            entity2.title = entity.title;
            entity2.backdropUrl = entity.backdropUrl;
            entity2.genre = entity.genre;
            entity2.plot = entity.plot;
            entity2.rating = entity.rating;
            entity2.groupTitle = entity.groupTitle;
            entity2.trailerUrl = entity.trailerUrl;
            database.getSerieDao().insertSerie(entity2);
          }
        }
        // As in cases 3 and 4, nothing is logged for hashes when the list is empty.
        if (!hashes.isEmpty()) {
          Iterator it2 = hashes.iterator();
          while (it2.hasNext()) hashDao.insertHash((ContentHashEntity) it2.next());
          Log.v("UpdateServiceLogic", "[Séries] " + hashes.size() + " hashes mis à jour");
        }
        return;
      }
    }
  }
}
