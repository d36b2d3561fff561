/*
 * Keeps one shared set of chosen video effects: at most one music track and one sticker sound,
 * plus a list of scene effects and a list of magic effects, reached through a singleton that is
 * created on first use. Setters replace a whole value or a whole list. getAllMediaEffectList
 * flattens them into a new list on each call, so callers can change that list without touching the
 * stored state.
 */
package com.evralix.mvp_view.locaolmedia;

import org.lasque.tusdk.video.editor.TuSDKMediaAudioEffectData;
import org.lasque.tusdk.video.editor.TuSDKMediaEffectData;
import org.lasque.tusdk.video.editor.TuSDKMediaStickerAudioEffectData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the effects chosen in the video editor (background music, sticker sound, scene and magic
 * effects) so they can be handed to the movie editor together.
 */
public class MediaEffectsManager {

    /**
     * Created on the first call of getMediaEffectManager; that getter is synchronized, so two
     * threads cannot each build their own instance.
     */
    private static MediaEffectsManager mediaEffectManager;

    private TuSDKMediaAudioEffectData audioEffectData;
    private TuSDKMediaStickerAudioEffectData stickerAudioEffectData;
    private final List<TuSDKMediaEffectData> sceneEffectDataList = new ArrayList<TuSDKMediaEffectData>();
    private final List<TuSDKMediaEffectData> magicEffectDataList = new ArrayList<TuSDKMediaEffectData>();

    public static synchronized MediaEffectsManager getMediaEffectManager() {
        if (mediaEffectManager == null) {
            mediaEffectManager = new MediaEffectsManager();
        }
        return mediaEffectManager;
    }

    public TuSDKMediaAudioEffectData getAudioEffectData() {
        return audioEffectData;
    }

    /** null removes the music. */
    public void setAudioEffectData(TuSDKMediaAudioEffectData data) {
        audioEffectData = data;
    }

    public TuSDKMediaStickerAudioEffectData getStickerAudioEffectData() {
        return stickerAudioEffectData;
    }

    public void setStickerAudioEffectData(TuSDKMediaStickerAudioEffectData data) {
        stickerAudioEffectData = data;
    }

    /**
     * Copies the given items into the held list, so later changes to the caller's list are not
     * seen here; null or an empty list leaves no scene effects.
     */
    public void setSceneEffectDataList(List<? extends TuSDKMediaEffectData> list) {
        sceneEffectDataList.clear();
        if (list != null) {
            sceneEffectDataList.addAll(list);
        }
    }

    /**
     * Same copy rule as the scene list: null clears the magic effects.
     */
    public void setMagicEffectDataList(List<? extends TuSDKMediaEffectData> list) {
        magicEffectDataList.clear();
        if (list != null) {
            magicEffectDataList.addAll(list);
        }
    }

    /** Music, sticker sound, scene effects and magic effects, in that order. */
    public List<TuSDKMediaEffectData> getAllMediaEffectList() {
        // Built fresh on every call, so with nothing set it is empty rather than null.
        List<TuSDKMediaEffectData> all = new ArrayList<TuSDKMediaEffectData>();
        if (audioEffectData != null) {
            all.add(audioEffectData);
        }
        if (stickerAudioEffectData != null) {
            all.add(stickerAudioEffectData);
        }
        all.addAll(sceneEffectDataList);
        all.addAll(magicEffectDataList);
        return all;
    }
}
