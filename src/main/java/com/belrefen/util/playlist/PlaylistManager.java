/*
 * Keeps one shared instance that turns a Chapter into a one-item video playlist and installs it in
 * MediaDataHolder at position 0.
 */
package com.belrefen.util.playlist;

import com.belrefen.media.MediaDataHolder;
import com.belrefen.media.VideoItem;
import com.belrefen.tiku.model.Chapter;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {

    private static PlaylistManager instance;

    private PlaylistManager(){

    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static final PlaylistManager getInstance() {
        synchronized (PlaylistManager.class) {
            if (instance == null) {
                instance = new PlaylistManager();
            }
        }
        return instance;
    }

    public void loadCourse(Chapter chapter) {
        List<VideoItem> list = new ArrayList<>();
        VideoItem p = new VideoItem();
        p.setTitle(chapter.getTitle());
        p.setRemoteUrl(chapter.getVideoPath());
        p.setLocalUrl(chapter.getSourceId());
        p.setDuration(chapter.getEncType());
        p.setLocal(chapter.isEncrypted());
        p.setExtra(chapter.getKey());
        p.setType(2);
        list.add(p);

        // The index is reset before the list is replaced, so it points at the single item.
        MediaDataHolder.getInstance().setIndex(0);
        MediaDataHolder.getInstance().videoList = list;
    }
}
