/*
 * A Runnable that, depending on its kind code, either reports a group-loading error or picks the
 * default group for the films screen. The selection branch reads the groups and the visibility
 * overrides from DAOs on the calling thread. It keeps the visible groups in sorted order and
 * searches them for a default group. The result, which may be null, is handed to a task on the UI
 * thread.
 */
package app.epg;

import android.widget.Toast;

import app.util.MappingFunction;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

public final class FilmsLoadTask4 implements Runnable {
   public final int kind;
   public final FilmsActivity activity;
   public final long userId;
   public final long playlistId;
   public final String contentType;

   public FilmsLoadTask4(FilmsActivity activity, long userId, long playlistId, String contentType, int requestId) {
      super();
      this.kind = requestId;
      this.activity = activity;
      this.userId = userId;
      this.playlistId = playlistId;
      this.contentType = contentType;
   }

   @Override
   public final void run() {
      FilmsActivity activity = this.activity;
      String requestedContentType, preferredType, fallbackType;
      List<GroupEntity> loadedGroups, sortedVisibleGroups;
      GroupEntity defaultGroup;
      switch(this.kind) {
         case 0:
            // The error is shown only if the activity still expects this user, playlist and
            // content type, so a late failure of an outdated request is ignored.
            if (activity.isRequestCurrent(this.userId, this.playlistId, this.contentType)) {
               activity.showEmptyState("Erreur chargement");
               Toast.makeText(activity, activity.getString(R.string.toast_erreur_chargement_donnes_groupe), 0).show();
            }
            break;
         case 1:
            loadedGroups = activity.groupDao.getGroups(this.userId);
            if (!loadedGroups.isEmpty()) {
               LinkedHashMap<Long, Boolean> visibilityOverrides = activity.groupVisibilityDao.getVisibilityMap(this.playlistId);
               // The user's overrides decide visibility, then groups are ordered by an int key
               // and then case-insensitively by a string key; every search below takes the first
               // match in this order.
               sortedVisibleGroups = (List) loadedGroups.stream().filter(new GroupVisibilityFilter2(visibilityOverrides)).sorted(Comparator.comparingInt(new IntValueExtractor(2)).thenComparing(new MappingFunction(5), String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());
               requestedContentType = this.contentType;
               // The first search looks for SERIE when the type is series and for VOD otherwise.
               // The second looks for SERIE when the type is films and for VOD otherwise. So films
               // searches VOD then SERIE, series searches SERIE then VOD, and any other type
               // searches VOD twice before the last pass.
               preferredType = "series".equalsIgnoreCase(requestedContentType) ? "SERIE" : "VOD";
               defaultGroup = null;
               for (GroupEntity group : sortedVisibleGroups) {
                  if (preferredType.equalsIgnoreCase(group.getType())) {
                     defaultGroup = group;
                     break;
                  }
               }

               if (defaultGroup == null) {
                  fallbackType = "films".equalsIgnoreCase(requestedContentType) ? "SERIE" : "VOD";
                  for (GroupEntity groupx : sortedVisibleGroups) {
                     if (fallbackType.equalsIgnoreCase(groupx.getType())) {
                        defaultGroup = groupx;
                        break;
                     }
                  }
               }

               // The last pass takes the first group of either type; when no visible group is VOD
               // or SERIE, the default stays null.
               if (defaultGroup == null && !sortedVisibleGroups.isEmpty()) {
                  for (GroupEntity groupx : sortedVisibleGroups) {
                     if ("VOD".equalsIgnoreCase(groupx.getType()) || "SERIE".equalsIgnoreCase(groupx.getType())) {
                        defaultGroup = groupx;
                        break;
                     }
                  }
               }
               GroupEntity finalDefaultGroup = defaultGroup;
               // The task that receives the group runs on the UI thread and may receive null.
               activity.runOnUiThread(new GroupSelectionTask(activity, finalDefaultGroup, 1));
            } else {
               // An empty group list goes to a separate error task instead of the selection.
               activity.runOnUiThread(new FilmsLoadErrorTask(activity, 2));
            }
            break;
         default:
            // Same check and message as case 0.
            if (activity.isRequestCurrent(this.userId, this.playlistId, this.contentType)) {
               activity.showEmptyState("Erreur chargement");
               Toast.makeText(activity, activity.getString(R.string.toast_erreur_chargement_donnes_groupe), 0).show();
            }
            break;
      }
   }
}
