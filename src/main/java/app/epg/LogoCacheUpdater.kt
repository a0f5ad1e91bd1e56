package app.epg

fun updateLogoCache(channelMap: Map<String, List<ProgramGuideSchedule>>) {
    for ((id, schedules) in channelMap) {
        // The logo comes from the first schedule only; empty lists and null logos are skipped.
        schedules.firstOrNull()?.channelLogoUrl?.let { logoUrl ->
            // Only the first logo seen for a channel is cached.
            if (EpgPreloader.channelCache.get(id) == null) {
                EpgPreloader.channelCache.put(id, logoUrl)
                EpgPreloader.channelCacheTime.put(id, System.currentTimeMillis())
            }
        }
    }
}
