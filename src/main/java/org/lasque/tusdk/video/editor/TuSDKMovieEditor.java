/*
 * Runs a video editing session on top of TuSDKMovieEditorBase. Public calls post messages to an
 * Android Handler, and its handleMessage runs preview start, pause and stop, recording start, stop
 * and cancel, per-frame effect application and delayed particle switches one after another. Timed
 * effects are kept in four lists (sticker, audio, scene, particle); on each progress callback the
 * current sample time is posted back, and from each list the last effect active at that time is
 * applied while the others are unapplied. Recording encodes filtered frames through a surface
 * encoder into a TuSDKMovieWriter; when the output needs sound, the writer targets a temp file
 * that TuSDKMP4MovieMixer later mixes with the audio entries. The result is optionally saved to
 * the album and reported to the delegate, with the status field gating every transition and
 * soundStatus tracking asynchronous audio preparation.
 */
package org.lasque.tusdk.video.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.lasque.tusdk.api.audio.player.TuSDKMutiAudioPlayer;
import org.lasque.tusdk.api.audio.player.TuSDKMutiAudioPlayer.State;
import org.lasque.tusdk.api.audio.player.TuSDKMutiAudioPlayer.TuSDKMutiAudioPlayerDelegate;
import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.api.movie.preproc.mixer.TuSDKMP4MovieMixer;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.common.TuSDKMediaDataSource;
import org.lasque.tusdk.core.decoder.TuSDKAudioDecoderTaskManagaer;
import org.lasque.tusdk.core.decoder.TuSDKVideoInfo;
import org.lasque.tusdk.core.encoder.TuSDKVideoDataEncoderDelegate;
import org.lasque.tusdk.core.encoder.video.TuSDKHardVideoDataEncoder;
import org.lasque.tusdk.core.encoder.video.TuSDKVideoEncoderSetting;
import org.lasque.tusdk.core.secret.SdkValid;
import org.lasque.tusdk.core.secret.StatisticsManger;
import org.lasque.tusdk.core.seles.SelesParameters.FilterStickerInterface;
import org.lasque.tusdk.core.seles.sources.TuSDKMovieEditorBase;
import org.lasque.tusdk.core.seles.sources.VideoFilterDelegate;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;
import org.lasque.tusdk.core.seles.video.SelesSurfaceEncoderInterface;
import org.lasque.tusdk.core.seles.video.SelesSurfaceTextureEncoder;
import org.lasque.tusdk.core.sticker.LiveStickerPlayController;
import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.core.utils.StringHelper;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.ThreadHelper;
import org.lasque.tusdk.core.utils.image.AlbumHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlHelper;
import org.lasque.tusdk.core.video.TuSDKVideoResult;
import org.lasque.tusdk.modules.view.widget.sticker.StickerCategory;
import org.lasque.tusdk.modules.view.widget.sticker.StickerGroup;

/**
 * 视频编辑
 * <p>
 * 处理步骤: 
 *   1. 设置选项、参数和代理
 *   2. {@link #startPreview()} 开始预览
 *   3. 特效添加
 *     3.1 滤镜 {@link #switchFilter(String)}
 *     3.2 贴纸 {@link #showGroupSticker(StickerGroup)}
 *   4. {@link #startRecording()} 开始合成
 *   5. {@link TuSDKMovieEditorDelegate#onMovieEditComplete(TuSDKVideoResult)} 合成完成回调
 *   暂停预览使用 {@link #pausePreview()}。
 * </p>
 */
@TargetApi(18)
public class TuSDKMovieEditor extends TuSDKMovieEditorBase
{
	/**
	 * Stays null when validateOptions fails, because the constructor returns before creating it.
	 * Handler's no-argument constructor binds to the constructing thread's Looper, so every
	 * message and posted runnable below runs on that thread.
	 */
	private EventHandler eventHandler;
	/**
	 * Message codes handled by EventHandler. Public actions post these instead of acting directly,
	 * so state transitions and effect-list changes run one at a time on the handler's thread.
	 */
	private static final int MSG_START_PREVIEW = 1;
	private static final int MSG_PAUSE_PREVIEW = 2;
	private static final int MSG_STOP_PREVIEW = 3;
	private static final int MSG_START_RECORDING = 4;
	private static final int MSG_STOP_RECORDING = 5;
	private static final int MSG_CANCEL_RECORDING = 6;
	private static final int MSG_PROCESSING_CHANGED = 7;
	private static final int MSG_SWITCH_FILTER = 8;
	private static final int MSG_SCHEDULE_FILTER = 9;
	
	/**
	 * Validation runs right after the base constructor. On failure the method returns with the
	 * handler, data source, settings and videoAudioEntry all unset. When both a data source and
	 * moviePath are given, the data source is used.
	 */
	public TuSDKMovieEditor(Context context, RelativeLayout previewLayout, TuSDKMovieEditorOptions options)
	{
		super(context, previewLayout);
		if (!validateOptions(options))
		{
			return;
		}
		eventHandler = new EventHandler();
		if (options.videoDataSource != null)
		{
			setVideoDataSource(options.videoDataSource);
		}
		else
		{
			setMoviePath(options.moviePath);
		}
		
		// The cut range must be set before videoAudioEntry is built below, because that entry
		// copies getTimeRange().
		setTimeRange(options.cutTimeRange);
		
		setSaveToAlbum(options.saveToAlbum);
		setSaveToAlbumName(options.saveToAlbumName);
		setClearAudioDecodeCacheInfoOnDestory(options.clearAudioDecodeCacheInfoOnDestory);
		
		// 配置选项
		setOutputRegion(options.outputRegion);
		setLooping(options.loopingPlay);
		setOutputSize(options.outputSize);
		
		setMovieOutputPath(options.movieOutputFilePath);
		
		autoPlay = options.autoPlay;
		includeAudioInVideo = options.includeAudioInVideo;
		
		// Entry for the source video's own audio track. It starts with the cut range and is
		// re-ranged by activateOutputFramebuffer, initProgram, startDecoding and
		// onMovieEditProcessingComplete.
		videoAudioEntry = new TuSDKAudioEntry(getVideoDataSource());
		videoAudioEntry.setTimeRange(getTimeRange());
		videoAudioEntry.setTrunk(true);
		
		// The player loops only when original sound is left out, so a music-only track keeps
		// repeating under the preview; with original sound the playback length follows the video.
		audioPlayer.setLooping(!includeAudioInVideo);
	}
	
	private EventHandler getEventHandler()
	{
		return eventHandler;
	}
	
	/**
	 * Dropping any pending message of the same code first makes rapid repeats collapse. For
	 * example, three quick startPreview calls that are all still queued lead to a single
	 * activateOutputFramebuffer run.
	 */
	private void sendEventMessage(int what)
	{
		getEventHandler().removeMessages(what);
		getEventHandler().sendEmptyMessage(what);
	}
	
	/**
	 * Cancels pending messages of both codes, then posts newFilter with obj after 100 ms. Only the
	 * last request made within that window runs, and a string switch and an effect switch cancel
	 * each other.
	 */
	private void sendEventMessage(int reflesh, int newFilter, Object obj)
	{
		getEventHandler().removeMessages(reflesh);
		getEventHandler().removeMessages(newFilter);
		getEventHandler().sendMessageDelayed(getEventHandler().obtainMessage(newFilter, obj), 100);
	}
	
	private class EventHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each code maps to one private worker. Workers check the current status themselves,
			// so a message arriving in the wrong state does nothing.
			switch (msg.what)
			{
				case MSG_START_PREVIEW:
					activateOutputFramebuffer();
					break;
				case MSG_PAUSE_PREVIEW:
					notifyProcessingComplete();
					break;
				case MSG_STOP_PREVIEW:
					markFrameAvailable();
					break;
				case MSG_START_RECORDING:
					startDecoding();
					break;
				case MSG_STOP_RECORDING:
					releaseDecoder();
					break;
				case MSG_CANCEL_RECORDING:
					cancelRecordingInternal();
					break;
				case MSG_PROCESSING_CHANGED:
					// obj is the Long boxed by onMovieEditProgressChanged from
					// getCurrentSampleTimeUs().
					long sampleTimeUs = (Long) msg.obj;
					applyEffectsAt(sampleTimeUs);
					break;
				case MSG_SWITCH_FILTER:
					String code = (String) msg.obj;
					// Calls the base implementation explicitly. This class's own
					// switchParticleEffect only re-posts this message, so calling it here would
					// schedule the switch again instead of performing it.
					TuSDKMovieEditor.super.switchParticleEffect(code);
					break;
				case MSG_SCHEDULE_FILTER:
					final TuSDKMediaParticleEffectData effect = (TuSDKMediaParticleEffectData) msg.obj;
					// The particle filter is switched first, then applyParticleStyle is handed to
					// runOnDraw so size and colour are set on the filter that the switch
					// installed.
					TuSDKMovieEditor.super.switchParticleEffect(effect.getParticleCode());
					runOnDraw(new Runnable()
					{
						@Override
						public void run()
						{
							applyParticleStyle(effect);
						}
					});
					break;
			}
		}
	}
	
	/******************** 公开接口 ********************************/
	
	/**
	 * 视频编辑器状态
	 */
	public enum TuSDKMovieEditorStatus
	{
		/** 未知 */
		Unknow,
		/** 视频已被加载，准备就绪 */
		Loaded,
		/** 视频加载失败 */
		LoadVideoFailed,
		/** 视频编辑器已挂起 */
		Paused,
		/** 视频正在预览中 */
		Previewing,
		/** 视频预览播放完毕 */
		PreviewingCompleted,
		/** 视频正在合成中 */
		Recording,
		/** 合成视频失败 */
		RecordingFailed;
	}
	
	/**
	 * 视频编辑器音频状态
	 */
	public enum TuSDKMovieEditorSoundStatus
	{
		/**
		 * 无音频
		 */
		None,
		/**
		 * 准备中
		 */
		Loading,
		/**
		 * 已准备好
		 */
		Loaded;
	}
	
	/**
	 * 视频合成委托
	 */
	public interface TuSDKMovieEditorDelegate extends VideoFilterDelegate
	{
		/**
		 * 状态改变事件
		 * 
		 * @param status 状态
		 */
		void onMovieEditorStatusChanged(TuSDKMovieEditorStatus status);
		
		/**
		 * 音频状态事件
		 * 
		 * @param status 状态
		 */
		void onMovieEditorSoundStatusChanged(TuSDKMovieEditorSoundStatus status);
		
		/**
		 * 进度事件
		 * 
		 * @param progress 视频编辑进度
         * @param time 进度时间
		 */
        void onMovieEditProgressChanged(float progress, float time);
		
		/**
		 * 合成完成
		 * 
		 * @param result 输出视频信息
		 */
		void onMovieEditComplete(TuSDKVideoResult result);
	}
	
	/**
	 * 获取视频编辑器状态委托
	 * 
	 * @return 视频编辑器状态委托
	 */
	public TuSDKMovieEditorDelegate getDelegate()
	{
		return delegate;
	}
	
	/**
	 * 设置编辑器状态委托
	 * 
	 * @param delegate 视频编辑器状态委托
	 */
	public void setDelegate(TuSDKMovieEditorDelegate delegate)
	{
		this.delegate = delegate;
	}
	
	/** 是否将合成视频保存至相册 */
	@Override
	public boolean isSaveToAlbum()
	{
		return saveToAlbum;
	}
	
	/**
	 * 设置是否将合成视频保存至相册
	 * 
	 * @param saveToAlbum 是否将合成视频保存至相册 (默认: true)
	 */
	@Override
	public void setSaveToAlbum(boolean saveToAlbum)
	{
		// The flag decides both which path getMovieOutputPath picks and whether
		// finishRecordingOutput saves to the album, so it is frozen while a recording runs.
		if (isRecording())
		{
			TLog.w("Could not set 'saveToAlbum' while recording.");
			return;
		}
		this.saveToAlbum = saveToAlbum;
	}
	
	/**
	 * 获取视频保存到相册的相册名
	 * 
	 * @return 相册名称
	 */
	@Override
	public String getSaveToAlbumName()
	{
		return saveToAlbumName;
	}
	
	/**
	 * 设置视频保存到相册的相册名
	 * 
	 * @param saveToAlbumName 相册名称 (默认为空)
	 */
	@Override
	public void setSaveToAlbumName(String saveToAlbumName)
	{
		this.saveToAlbumName = saveToAlbumName;
	}
	
	/** 视频信息 */
	@Override
	public TuSDKVideoInfo getVideoInfo()
	{
		return super.getVideoInfo();
	}
	
	/**
	 * 设置视频音量 [0.0 - 1.0]
	 * 
	 * @param volume 音量大小 (默认: 1.0)
	 */
	public void setVideoSoundVolume(float volume)
	{
		// Clamps into [0, 1]: 1.4 becomes 1.0 and -0.2 becomes 0. The value is pushed to the
		// original-audio entry at once when that entry exists.
		videoSoundVolume = Math.max(0, Math.min(volume, 1.0f));
		if (videoAudioEntry != null)
		{
			videoAudioEntry.setVolume(videoSoundVolume);
		}
	}
	
	/** 是否正在录制 */
	@Override
	public boolean isRecording()
	{
		return status == TuSDKMovieEditorStatus.Recording;
	}
	
	/** 是否正在预览 */
	public boolean isPreviewing()
	{
		return status == TuSDKMovieEditorStatus.Previewing;
	}
	
	/**
	 * 是否暂停播放
	 * 
     * @return true/false
     */
    public boolean isPasued()
    {
        // Needs both the editor status and the base processing state to agree. A Paused status
        // with processing already resumed returns false.
        return status == TuSDKMovieEditorStatus.Paused && isProcessPaused();
    }
    
    /**
     * 销毁时是否清空音频解码缓存信息
     */
    public void setClearAudioDecodeCacheInfoOnDestory(boolean clearAudioDecodeCacheOnDestroy)
    {
        this.clearAudioDecodeCacheOnDestroy = clearAudioDecodeCacheOnDestroy;
    }
    
	/**
	 * 每次切换滤镜后会调用该方法
	 */
	@Override
	protected void onFilterChanged()
	{
		super.onFilterChanged();
		// The delegate is told only when a filter wrap exists, so a switch that produced no wrap
		// stays silent.
		if (getDelegate() == null) return;
		if (mFilterWrap != null)
		{
			getDelegate().onFilterChanged(mFilterWrap);
		}
	}
	
	/**
	 * 获取video保存的路径
	 * 
	 * @return 合成输出文件路径
	 */
	@Override
	public File getMovieOutputPath()
	{
		// The path is chosen lazily and cached: an album file (in the named album when the name is
		// not blank) or lsq_<timestamp>.mp4 in the app temp directory. onRecordingFinished clears
		// the cache, so each recording gets a fresh path unless setMovieOutputPath supplies one.
		if (movieOutputPath == null)
		{
			if (isSaveToAlbum())
			{
				movieOutputPath = (StringHelper.isNotBlank(getSaveToAlbumName())) ? AlbumHelper.getAlbumVideoFile(getSaveToAlbumName()) : AlbumHelper.getAlbumVideoFile();
			}
			else
			{
				movieOutputPath = new File(TuSdk.getAppTempPath(), String.format("lsq_%s.mp4", StringHelper.timeStampString()));
			}
		}
		return movieOutputPath;
	}
	
	/**
	 * 获取视频临时保存路径
	 * 
	 * @return 临时视频保存路径
	 */
	protected File getMovieOutputTempFilePath()
	{
		// Used only when the output has sound: the writer records silent video here and the mixer
		// reads it. onRecordingFinished deletes it and clears the cache.
		if (movieOutputTempFile == null)
		{
			movieOutputTempFile = new File(TuSdk.getAppTempPath(), String.format("lsq_%s.mp4", StringHelper.timeStampString()));
		}
		return movieOutputTempFile;
	}
	
	/**
	 * 视频输出路径
	 */
	public void setMovieOutputPath(File movieOutputFile)
	{
		movieOutputPath = movieOutputFile;
	}
	
	/**
	 * 视频写入对象
	 * 
	 * @return 视频写入对象
	 */
	protected TuSDKMovieWriter getMovieWriter()
	{
		return movieWriter;
	}
	
	/**
	 * 开始预览
	 */
	public void startPreview()
	{
		// Preview and recording controls go through sendEventMessage, so they return at once and
		// the real work happens later on the handler thread.
		sendEventMessage(MSG_START_PREVIEW);
	}
	
	/**
	 * 暂停预览
	 */
	public void pausePreview()
	{
		sendEventMessage(MSG_PAUSE_PREVIEW);
	}
	
	/**
	 * 停止预览
	 */
	public void stopPreview()
	{
		sendEventMessage(MSG_STOP_PREVIEW);
	}
	
	/**
	 * 开始录制
	 */
	public void startRecording()
	{
		sendEventMessage(MSG_START_RECORDING);
	}
	
	/**
	 * 停止录制
	 */
	public void stopRecording()
	{
		sendEventMessage(MSG_STOP_RECORDING);
	}
	
	/**
	 * 取消录制
	 */
	public void cancelRecording()
	{
		// Clears every pending message and posted runnable first, including queued effect removals
		// and delayed particle switches, so nothing queued earlier runs after the cancel.
		getEventHandler().removeCallbacksAndMessages(null);
		getEventHandler().sendEmptyMessage(MSG_CANCEL_RECORDING);
	}
	
	/**
	 * 添加贴纸effect
	 */
	private boolean addStickerEffect(TuSDKMediaStickerEffectData effectData)
	{
		// Rejects null, invalid and already-listed effects. contains uses equals, so an equal
		// effect counts as a duplicate. Setting needStickerRefresh makes the next sticker apply
		// reload its group.
		if (effectData == null || !effectData.isVaild() || stickerEffects.contains(effectData))
		{
			return false;
		}
		stickerEffects.add(effectData);
		needStickerRefresh = true;
		return true;
	}
	
	/**
	 * 添加场景effect
	 */
	private boolean addSceneEffect(TuSDKMediaSceneEffectData effectData)
	{
		// Same rejection rules as the sticker list; scene effects need no refresh flag because
		// applying one just switches the scene filter code.
		if (effectData == null || !effectData.isVaild() || sceneEffects.contains(effectData))
		{
			return false;
		}

		sceneEffects.add(effectData);
		return true;
	}
	
	/**
	 * 添加粒子effect
	 */
	private boolean addParticleEffect(TuSDKMediaParticleEffectData effectData)
	{
		if (effectData == null || !effectData.isVaild() || particleEffects.contains(effectData))
		{
			return false;
		}
		particleEffects.add(effectData);
		return true;
	}
	
	/**
	 * 添加音频effect
	 */
	private boolean addAudioEffect(TuSDKMediaAudioEffectData effectData)
	{
		// Clearing the applied flag lets applyAudioEffect start playback for it. Resetting
		// soundStatus to None makes prepareAudio prepare the player again with the new entry list.
		if (effectData == null || !effectData.isVaild() || audioEffects.contains(effectData))
		{
			return false;
		}
		effectData.setIsApplied(false);
		
		audioEffects.add(effectData);
		
		soundStatus = TuSDKMovieEditorSoundStatus.None;
		
		return true;
	}
	
	/**
	 * 移除列表中的全部effect
	 */
	private final void removeEffects(List<?>... effectsList)
	{
		// removeMediaEffect only posts the removals, so the lists are not changed while being
		// iterated here. The entries leave the lists after the current message or runnable
		// finishes.
		for (int i = 0; i < effectsList.length; i++)
		{
			for (Object object : effectsList[i])
			{
				removeMediaEffect((TuSDKMediaEffectData) object);
			}
		}
	}
	
	/**
	 * 移除媒体效果
	 * 
	 * @param effectData TuSDKMediaEffectData
	 */
	public final void removeMediaEffect(final TuSDKMediaEffectData effectData)
	{
		if (effectData == null) return;
		
		// Posted so that list changes happen on the handler thread, in order with applyEffectsAt.
		// The effect is dropped from all four lists, but only scene and particle effects are also
		// unapplied here.
		getEventHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				stickerEffects.remove(effectData);
				audioEffects.remove(effectData);
				sceneEffects.remove(effectData);
				particleEffects.remove(effectData);
				if(effectData instanceof TuSDKMediaSceneEffectData){
					unApplyMediaEffect((TuSDKMediaSceneEffectData)effectData);
				} else if (effectData instanceof TuSDKMediaParticleEffectData) {
					unApplyMediaEffect((TuSDKMediaParticleEffectData)effectData);
				}
			}
		});
	}

	/**
	 * 移除全部贴纸，注意：需要在视频播放的时候调用，否则无效果
	 */
	public void removeAllLiveSticker()
	{
		// Stickers are cleared from the controller and the filter is refreshed; the flag is set
		// even without a controller, so the next applied sticker effect reloads its group.
		if (liveStickerController != null)
		{
			liveStickerController.removeAllStickers();
			updateFilterStickerData();
		}
		needStickerRefresh = true;
	}
	
	/** 移除全部Effect，注意：需要在视频播放的时候调用，否则无效果 */
	public final void removeAllMediaEffects()
	{
		// initProgram runs before the lists are cleared because it walks them to reset applied
		// flags; clearing first would leave old effects marked as applied.
		removeAllLiveSticker();
		initProgram();
		stickerEffects.clear();
		audioEffects.clear();
		sceneEffects.clear();
		particleEffects.clear();
		needStickerRefresh = true;
	}
	
	/**
	 * 设置MediaEffectList
	 * 
	 * @param sceneEffectList
	 *            the scene effect List
	 */
	public final void setSceneMediaEffectList(final List<? extends TuSDKMediaSceneEffectData> sceneEffectList)
	{
		// Skipped while recording. Only the scene list is cleared. Each item then goes through
		// addMediaEffectData, which also resets the scene filter and drops particle effects, and a
		// null list just leaves the scene list empty.
		getEventHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isRecording()) return;
				sceneEffects.clear();
				if (sceneEffectList == null) return;
				for (TuSDKMediaSceneEffectData effectData : sceneEffectList)
				{
					addMediaEffectData(effectData);
				}
			}
		});
	}
	
	/**
	 * 设置MediaEffectList
	 * 
	 * @param effectList
	 *            the effect List
	 */
	public final void setMediaEffectList(final List<? extends TuSDKMediaEffectData> effectList)
	{
		// Replaces everything: removeAllMediaEffects resets stickers, audio and flags before the
		// new list is added one by one. A null list leaves the editor with no effects.
		getEventHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isRecording()) return;
				removeAllMediaEffects();
				if (effectList == null) return;
				for (TuSDKMediaEffectData effectData : effectList)
				{
					addMediaEffectData(effectData);
				}
			}
		});
	}
	
	/**
	 * 添加视频效果
	 * 
	 * @param effectData the Effect data
	 * @return true / false
	 */
	public final boolean addMediaEffectData(TuSDKMediaEffectData effectData)
	{
		// New effects are refused during recording. Accepted ones are routed by type, and each
		// type is gated by its SDK permission check, with a logged error and false when it is
		// denied.
		if (effectData == null || isRecording() || !effectData.isVaild()) return false;
		
		// Mutates the effect's own range in place. For a 10 s video, a range of -1..12 s becomes
		// 0..10 s.
		clampTimeRange(effectData.getAtTimeRange());
		
		if (effectData instanceof TuSDKMediaAudioEffectData)
		{
			if (SdkValid.shared.videoEditorMusicEnabled())
			{
				// Music and stickers share one slot: every earlier sticker and audio effect is
				// removed (after the queued removals run) before the new one is added.
				removeEffects(stickerEffects,audioEffects);
				addAudioEffect((TuSDKMediaAudioEffectData) effectData);
				return true;
			}
			else
			{
				TLog.e("You are not allowed to user editor music, please see http://tusdk.com");
				return false;
			}
		}
		else if (effectData instanceof TuSDKMediaStickerEffectData)
		{
			if (SdkValid.shared.videoEditorStickerEnabled())
			{
				// entry加入effect列表
				removeEffects(stickerEffects,audioEffects);
				addStickerEffect((TuSDKMediaStickerEffectData) effectData);
				
				return true;
			}
			else
			{
				TLog.e("You are not allowed to user editor sticker, please see http://tusdk.com");
				return false;
			}
		}
		else if (effectData instanceof TuSDKMediaSceneEffectData)
        {
            if (SdkValid.shared.videoEditorEffectsfilterEnabled())
            {
                // Resets the active scene filter to Normal and drops all particle effects, so
                // scene and particle effects never coexist. Earlier scene effects stay listed and
                // are picked by time range.
                switchSceneEffect("Normal");
                
                removeEffects(particleEffects);
                
                addSceneEffect((TuSDKMediaSceneEffectData) effectData);
                return true;
            }
            else
            {
                TLog.e("You are not allowed to user editor scene effect, please see http://tusdk.com");
                return false;
            }
        }
		else if (effectData instanceof TuSDKMediaStickerAudioEffectData)
		{
			if (SdkValid.shared.videoEditorMusicEnabled())
			{
				if (SdkValid.shared.videoEditorStickerEnabled())
				{
					// entry加入effect列表
					removeEffects(stickerEffects,audioEffects);
					// The combined effect is split: its audio part and sticker part go into their
					// own lists, after both lists were emptied.
					TuSDKMediaStickerAudioEffectData stickerAudioData = (TuSDKMediaStickerAudioEffectData) effectData;
					addAudioEffect(stickerAudioData.getAudioEffectData());
					addStickerEffect(stickerAudioData.getStickerEffectData());
					return true;
				}
				else
				{
					TLog.e("You are not allowed to user editor sticker, please see http://tusdk.com");
					return false;
				}
			}
			else
			{
				TLog.e("You are not allowed to user editor music, please see http://tusdk.com");
				return false;
			}
		}
		else if (effectData instanceof TuSDKMediaParticleEffectData)
        {
            if (SdkValid.shared.videoEditorParticleEffectsFilterEnabled())
            {
                // The reset to Normal goes through the delayed particle switch. All scene effects
                // are dropped because the two kinds exclude each other.
                switchParticleEffect("Normal");
                removeEffects(sceneEffects);
                addParticleEffect((TuSDKMediaParticleEffectData) effectData);
                return true;
            }
            else
            {
                TLog.e("You are not allowed to user editor particle effect, please see http://tusdk.com");
                return false;
            }
        }
		// Types not matched above return true without being stored anywhere.
		return true;
	}
	
	/**
	 * 将效果时间范围限制在视频时长内
	 * 
	 * @param timeRange 效果时间范围
	 */
	private void clampTimeRange(TuSDKTimeRange timeRange)
	{
		// Does nothing while the duration is unknown (0). Bounds are in seconds, the same unit as
		// getVideoDuration().
		if (timeRange == null || getVideoDuration() == 0) return;
		timeRange.start = Math.max(0, timeRange.start);
		timeRange.end = Math.min(getVideoDuration(), timeRange.end);
	}
	
	/**
	 * 获取指定时间点的MediaEffect
	 * 
	 * @param effectList
	 *            - 媒体效果队列
	 * @param timeUS
	 *            - 当前时间
	 * @return T请查看TuSDKMediaEffectData接口
	 */
	private <T extends TuSDKMediaEffectData> T findEffectAt(List<T> effectList, long timeUS)
	{
		// Keeps the last effect in list order whose window contains the time. With A at 0–5 s and
		// B at 3–8 s, 4 s returns B; a time outside every window returns null, which makes the
		// apply methods unapply all.
		T timeEffect = null;
		
		for (T effect : effectList)
		{
			if (isEffectActiveAt(effect, timeUS))
			{
				timeEffect = effect;
			}
		}
		return timeEffect;
	}
	
	/**
	 * 判断指定时间是否为当前效果
	 * 
	 * @param effectData
	 *            the effect data
	 * @param timeUS
	 *            指定时间
	 * @return true / false
	 */
	private boolean isEffectActiveAt(TuSDKMediaEffectData effectData, long timeUS)
	{
		// Effects without a valid range cover the whole video, in microseconds. The window is
		// half-open: for a 10 s video, 9,999,999 µs is active and 10,000,000 µs is not.
		float startTimeUS = 0;
		float endTimeUS = getVideoDuration() * 1e6f;
		
		if (effectData.validateTimeRange())
		{
			startTimeUS = effectData.getAtTimeRange().getStartTimeUS();
			endTimeUS = effectData.getAtTimeRange().getEndTimeUS();
		}
		
		return timeUS >= startTimeUS && timeUS < endTimeUS;
	}
	
	/**
	 * 在指定时间时应用该特效
	 * 
	 * @param timeUS 当前时间
	 */
	private void applyEffectsAt(long timeUS)
	{
		// Sticker, scene and particle effects are applied on every progress tick. Audio is handled
		// only while previewing, because recording adds music later through the mixer.
		applyMediaEffect(findEffectAt(stickerEffects, timeUS));
		applyMediaEffect(findEffectAt(sceneEffects, timeUS));
		// The particle variant takes the time so the emitter position follows the effect's
		// recorded path at that frame.
		applyMediaEffect(findEffectAt(particleEffects, timeUS),timeUS);
		if (!isPreviewing()) return;
		applyAudioEffect(findEffectAt(audioEffects, timeUS));
	}
	
	/**
	 * @param data
	 *            FilterWrap
	 */
	@Override
	protected void applyFilterWrap(FilterWrap data)
	{
		// During recording the surface encoder is added as a target of every newly applied filter
		// wrap, so a filter switch does not cut the encoder off from frames.
		super.applyFilterWrap(data);
		if(surfaceEncoder != null){
			data.addTarget(surfaceEncoder,0);
		}
	}
	
	/**
	 * 在粒子特效组里调用特效
	 * 
	 * @param effectData
	 *            若为null则取消特效
	 */
	public void applyMediaEffect(TuSDKMediaParticleEffectData effectData)
	{
		// Uses the current playback sample time for the emitter position.
		applyMediaEffect(effectData, getCurrentSampleTimeUs());
	}
	
	/**
	 * 在指定时间应用粒子特效
	 * 
	 * @param effectData TuSDKMediaParticleEffectData
	 * @param timeUs current time
	 */
	public void applyMediaEffect(TuSDKMediaParticleEffectData effectData, long timeUs)
	{
		// 若已经打开其他special，先取消其他special效果
		for (TuSDKMediaParticleEffectData data : particleEffects)
		{
			// Every other listed particle effect is unapplied first. A null argument therefore
			// turns all of them off, with each unapply posting a delayed reset to Normal.
			if (effectData != data)
			{
				unApplyMediaEffect(data);
			}
		}
		if (effectData == null || !effectData.isVaild()) return;
		// The emitter position is updated on every call, even for an effect already applied, so
		// the emitter moves frame by frame.
		updateParticleEmitPosition(effectData.getPointF(timeUs));
		if (effectData.isApplied()) return;
		// Only the first apply schedules the filter switch; it is sent 100 ms later through
		// MSG_SCHEDULE_FILTER, which also sets size and colour.
		effectData.setIsApplied(true);
		scheduleParticleEffect(effectData);
	}
	
	/**
	 * 取消粒子特效状态
	 */
	public void unApplyMediaEffect(TuSDKMediaParticleEffectData effectData)
	{
		// Acts only on an applied, valid effect; the revert to Normal is delayed like every
		// particle switch.
		if (effectData == null || !effectData.isApplied() || !effectData.isVaild()) return;
		effectData.setIsApplied(false);
		switchParticleEffect("Normal");
	}
	
	/**
	 * 在场景特效组里调用特效
	 * 
	 * @param effectData
	 *            若为null则取消特效
	 */
	public void applyMediaEffect(TuSDKMediaSceneEffectData effectData)
	{
		// 若已经打开其他场景，先取消其他场景效果
		for (TuSDKMediaSceneEffectData data : sceneEffects)
		{
			// Every other scene effect is unapplied first; unapplying switches the scene filter
			// back to Normal.
			if (effectData != data)
			{
				unApplyMediaEffect(data);
			}
		}
		
		// An already-applied effect returns early, so the scene filter is switched only when the
		// active scene effect changes, not on every frame.
		if (effectData == null || effectData.isApplied() || !effectData.isVaild()) return;
		effectData.setIsApplied(true);
		switchSceneEffect(effectData.getEffectCode());
	}
	
	/**
	 * 取消场景组内特效状态
	 */
	public void unApplyMediaEffect(TuSDKMediaSceneEffectData effectData)
	{
		if (effectData == null || !effectData.isApplied() || !effectData.isVaild()) return;
		effectData.setIsApplied(false);
		switchSceneEffect("Normal");
	}
	
	/**
	 * 在贴纸特效组里调用特效
	 */
	public void applyMediaEffect(TuSDKMediaStickerEffectData effectData)
	{
		// 若已经打开别的贴纸，先取消其他贴纸效果
		for (TuSDKMediaStickerEffectData data : stickerEffects)
		{
			// Every other sticker effect is unapplied first, which hides the shared sticker layer
			// until the chosen one is shown again below.
			if (effectData != data)
			{
				unApplyMediaEffect(data);
			}
		}
		
		if (effectData == null || effectData.isApplied()) return;
		// The sticker group is reloaded only once after the sticker list changed. Repeated applies
		// of the same effect reuse the loaded stickers.
		if (needStickerRefresh)
		{
			removeAllLiveSticker();
			showGroupSticker(effectData.getStickerGroup());
			needStickerRefresh = false;
		}

		for (TuSDKMediaStickerEffectData data : stickerEffects)
		{
			// Marks exactly the chosen effect as applied and every other listed sticker effect as
			// not applied.
			data.setIsApplied(data == effectData);
			if (!data.isApplied())
				unApplyMediaEffect(data);
		}
		
		setStickerVisible(true);
		setStickerAutoplay(true);
		// Preview timing starts from wall-clock time. During recording, movieWriterDelegate turns
		// autoplay off and drives sticker time from the written frames instead.
		setStickerBenchmarkTime(System.currentTimeMillis());
	}
	
	/**
	 * 取消贴纸组内特效状态
	 */
	public void unApplyMediaEffect(TuSDKMediaStickerEffectData effectData)
	{
		// Visibility is a single switch on the filter, so unapplying any sticker effect hides the
		// whole sticker layer.
		if (effectData == null || !effectData.isApplied() || !effectData.isVaild()) return;
		
		setStickerVisible(false);
		effectData.setIsApplied(false);
	}
	
	/**
	 * Resets per-run state before a new preview or recording: the original-audio range goes back
	 * to the cut range, stickers are hidden and stop autoplaying, the audio player stops, and
	 * every listed effect loses its applied flag so the next run applies effects from scratch.
	 */
	private void initProgram()
	{
		videoAudioEntry.setTimeRange(getTimeRange());
		// 隐藏贴纸
		setStickerVisible(false);
		// 关闭自动播放
		setStickerAutoplay(false);
		// 重置音频
		createExternalTexture();
		
		for (TuSDKMediaEffectData effectData : stickerEffects)
		{
			effectData.setIsApplied(false);
		}
		
		for (TuSDKMediaEffectData effectData : audioEffects)
		{
			effectData.setIsApplied(false);
		}
		
		for (TuSDKMediaEffectData effectData : sceneEffects)
		{
			effectData.setIsApplied(false);
		}
		
		for (TuSDKMediaEffectData effectData : particleEffects)
		{
			effectData.setIsApplied(false);
		}
	}

	/**
	 * The base class is told not to decode the movie's audio; original sound reaches playback and
	 * the output through videoAudioEntry instead.
	 */
	@Override
	protected boolean isEnableDecodeingMovieAudio() {
		return false;
	}

	/**
	 * 是否输出视频原音 (视频含音轨且 includeAudioInVideo 为 true)
	 */
	private boolean hasEditableAudio()
	{
		// True only when video info is loaded, the source has an audio track, and
		// includeAudioInVideo is set.
		return getVideoInfo() != null && getVideoInfo().existAudioTrack && includeAudioInVideo;
	}
	
	/**
	 * 
	 * @return 是否产生有声视频
	 */
	private boolean getTextureBuffer() {
	    // True when the output carries sound, from the original track or any music effect. It
	    // decides whether the writer uses the temp file, whether the mixer runs, and whether audio
	    // must be prepared.
	    return hasEditableAudio() || audioEffects.size() > 0;
	}
	
	/**
	 * 
	 * @return 是否需要按时间应用特效
	 */
	private boolean getVertexBuffer() {
	    // True when any effect or sound is present. It gates posting of per-frame effect messages
	    // and writer-driven sticker timing.
	    return getTextureBuffer() || stickerEffects.size() > 0 || sceneEffects.size() > 0 || particleEffects.size() > 0;
	}
	
	
	/**
	 * 使贴纸可见或者不可见
	 * 
	 * @param visible
	 */
	private void setStickerVisible(boolean visible)
	{
		// This helper and the three below do nothing unless a sticker controller exists and the
		// current filter wrap supports stickers.
		if (liveStickerController != null && mFilterWrap != null && mFilterWrap instanceof FilterStickerInterface)
		{
			((FilterStickerInterface) mFilterWrap).setStickerVisibility(visible);
		}
	}
	
	/**
	 * 指定播放时间
	 * 
	 * @param frameTimeMS
	 */
	private void seekStickerTime(long frameTimeMS)
	{
		if (liveStickerController != null && mFilterWrap != null && mFilterWrap instanceof FilterStickerInterface)
		{
			((FilterStickerInterface) mFilterWrap).seekStickerToFrameTime(frameTimeMS);
		}
	}
	
	/**
	 * 设置贴纸自动播放
	 * 
	 * @param autoPlay
	 */
	private void setStickerAutoplay(boolean autoPlay)
	{
		if (liveStickerController != null && mFilterWrap != null && mFilterWrap instanceof FilterStickerInterface)
		{
			((FilterStickerInterface) mFilterWrap).setEnableAutoplayMode(autoPlay);
		}
	}
	
	/**
	 * 设置贴纸播放的基准时间
	 * 
	 * @param audioTime
	 */
	private void setStickerBenchmarkTime(long audioTime)
	{
		if (liveStickerController != null && mFilterWrap != null && mFilterWrap instanceof FilterStickerInterface)
		{
			((FilterStickerInterface) mFilterWrap).setBenchmarkTime(audioTime);
		}
	}
	
	/**
	 * 是否需要重新加载贴纸组
	 */
	private boolean needStickerRefresh = true;
	
	/**
	 * 开始播放音频
	 */
	private boolean setupSurfaceTexture()
	{
		// Returns true when no sound is needed or the player was started. It returns false during
		// recording or when the player is already playing, which makes activateOutputFramebuffer
		// skip starting the preview.
		if(!getTextureBuffer()) return true;
		
		if (!isRecording() && audioPlayer != null && audioPlayer.getState() != State.Playing)
		{
		    // Loops the player only for music-only output, matching the rule set in the
		    // constructor.
		    audioPlayer.setLooping(!hasEditableAudio());
			audioPlayer.start();
			return true;
		}
		return false;
	}
	
	/**
	 * 停止音频播放
	 */
	private void createExternalTexture()
	{
		// Sets soundStatus directly rather than through setSoundStatus, so the delegate is not
		// told. The None value makes the next prepareAudio prepare the player again.
		if (audioPlayer == null) return;
		audioPlayer.stop();
		soundStatus = TuSDKMovieEditorSoundStatus.None;
	}
	
	/**
	 * Present only during a recording: created by getSurface once video info is available and
	 * cleared by drawFrame.
	 */
	private SelesSurfaceEncoderInterface surfaceEncoder;
	
	/**
	 * 创建视频编码器
	 */
	private void createOutputFramebuffer()
	{
		// Anonymous subclass so the surface encoder uses a TuSDKHardVideoDataEncoder initialised
		// with the setting passed in.
		SelesSurfaceTextureEncoder hardVideoDataEncoder = new SelesSurfaceTextureEncoder()
		{
			@Override
			protected void prepareEncoder(TuSDKVideoEncoderSetting setting)
			{
				mVideoEncoder = new TuSDKHardVideoDataEncoder();
				mVideoEncoder.initCodec(setting);
			}
		};
		TuSDKVideoEncoderSetting encoderSetting = getVideoEncoderSetting();
		TuSDKVideoInfo videoInfo = getVideoInfo();
		if (videoInfo != null)
		{
			// When source info is known, the encoder uses the output size and the source's I-frame
			// interval. Bitrate and fps are copied only when positive, otherwise the setting keeps
			// its own values.
			encoderSetting.videoSize = getOutputSize();

			encoderSetting.mediacodecAVCIFrameInterval = videoInfo.iFrameInterval;
			if (videoInfo.bitrate > 0)
			{
				encoderSetting.videoQuality.setBitrate(videoInfo.bitrate);
			}
			if (videoInfo.fps > 0)
			{
				encoderSetting.videoQuality.setFps(videoInfo.fps);
			}
		}
		hardVideoDataEncoder.setVideoEncoderSetting(encoderSetting);
		hardVideoDataEncoder.setCropRegion(getCropRegion());
		hardVideoDataEncoder.setWaterMarkImage(getWaterMarkImage());
		hardVideoDataEncoder.setWaterMarkPosition(getWaterMarkPosition());
		// Encoded output goes to videoEncoderDelegate, which feeds the movie writer.
		hardVideoDataEncoder.setDelegate(videoEncoderDelegate);
		hardVideoDataEncoder.setWaterMarkStickerPlayController(liveStickerController);
		surfaceEncoder = hardVideoDataEncoder;
	}

	/**
	 * 创建编码器并在绘制线程开始编码
	 */
	private void getSurface()
	{
		// The encoder is built and the output filter is updated on the calling thread. Encoding
		// starts on the draw thread because it needs the EGL context current there, read through
		// EGL14.eglGetCurrentContext.
		createOutputFramebuffer();
		updateOutputFilter();
		runOnDraw(new Runnable()
		{
			@Override
			public void run()
			{
				// drawFrame may have cleared the encoder before this queued runnable runs.
				if (surfaceEncoder == null)
				{
					return;
				}
				surfaceEncoder.startRecording(EGL14.eglGetCurrentContext(),getSurfaceTexture());
			}
		});
	}
	
	/**
	 * 停止并释放编码器
	 */
	private void drawFrame()
	{
		// Stops, then destroys, then forgets the encoder; a second call does nothing.
		if (surfaceEncoder == null) return;
		surfaceEncoder.stopRecording();
		surfaceEncoder.destroy();
		surfaceEncoder = null;
	}
	
	/**
	 * 视频或音频是否仍在加载中
	 * 
	 * @return true / false
	 */
	private boolean requestPreviewRender()
	{
		// True while music is loading, the video is not loaded yet, or the player is still
		// preparing; while this holds, preview requests are ignored.
		return soundStatus == TuSDKMovieEditorSoundStatus.Loading || !isVideoLoaded() ||  audioPlayer.getState() == State.PreParing;
	}
	
	/**
	 * 开始预览
	 */
	private void activateOutputFramebuffer()
	{
		// Ignored while loading, previewing or recording. When prepareAudio starts an asynchronous
		// prepare it returns false, and the player delegate later calls startPreview again so this
		// method runs a second time with sound loaded.
		if (requestPreviewRender() || isPreviewing() || isRecording()) return;
		
		if (prepareAudio(true))
		{
			if (hasEditableAudio())
			{
				videoAudioEntry.setTimeRange(getTimeRange());
				// 从当前进度开始播放原音
				long time = getCurrentSampleTimeUs();
				if (time >= 0)
				{
					if (getTimeRange() != null && getTimeRange().isValid())
					{
						// Microseconds are turned into seconds: 3,500,000 µs becomes 3.5.
						videoAudioEntry.setTimeRange(TuSDKTimeRange.makeRange(time / 1000000f, getTimeRange().end));
					}
					else
					{
						videoAudioEntry.setTimeRange(TuSDKTimeRange.makeRange(time / 1000000f, getVideoDuration()));
					}
				}
				// Preview does not start if the player could not be started, for example because
				// it is already playing.
				if (!setupSurfaceTexture()) return;
			}
			startProcessing();
			setStatus(TuSDKMovieEditorStatus.Previewing);
		}
	}
	
	/**
	 * 停止预览
	 */
	private void markFrameAvailable()
	{
		// Only acts while previewing. It stops processing, resets effects and audio, and reports
		// PreviewingCompleted.
		if (!isPreviewing()) return;
		stopProcessing();
		initProgram();
		setStatus(TuSDKMovieEditorStatus.PreviewingCompleted);
	}
	
	/**
	 * 暂停预览
	 */
	private void notifyProcessingComplete()
	{
		// Only acts while previewing. It calls the base pause directly, because this class's own
		// pauseProcessing cancels recording instead.
		if (!isPreviewing()) return;
		
		super.pauseProcessing();
		initProgram();
		setStatus(TuSDKMovieEditorStatus.Paused);
	}
	
	/**
	 * 开始合成
	 */
	private void startDecoding()
	{
		// Order matters: status becomes Recording before processing restarts, because
		// onMovieInfoAvailable creates the encoder only in that state and the writer callbacks
		// drop samples outside it.
		if (isRecording()) return;
		initProgram();
		// 停止之前的任务
		if (isProcessing())
		{
			stopProcessing();
		}
		setStatus(TuSDKMovieEditorStatus.Recording);
		
		initMovieWriter();
		
		// Looping is turned off so processing completes once, which makes
		// onMovieEditProcessingComplete call stopRecording.
		setLooping(false);
		videoAudioEntry.setTimeRange(getTimeRange());
		// Seeks to the start so the whole cut range is encoded, whatever the preview position was.
		seekTimeUs(0);
		
		startProcessing();
	}
	
	/**
	 * 停止合成并输出结果
	 */
	private void releaseDecoder()
	{
		// The encoder is stopped before the writer so its last frames can still be written. Status
		// stays Recording until onRecordingFinished, which the mixer's error callback checks.
		if (!isRecording()) return;
		stopProcessing();
		drawFrame();
		stopWriter();
		initProgram();
		// When the output has sound, the silent temp file is mixed with the audio entries;
		// otherwise the writer already produced the final file.
		if(getTextureBuffer()){
			mixAudioAndVideo();
		}else {
			finishRecordingOutput();
		}
	}
	
	/**
	 * 取消录制
	 */
	private void cancelRecordingInternal()
	{
		if (!isRecording()) return;
		
		// Cancels any mix in progress first. Status is set to Unknow before processing stops, so
		// onMovieEditProcessingComplete and the writer callbacks no longer see a recording.
		movieMixer.cancle();
		soundStatus = TuSDKMovieEditorSoundStatus.None;
		
		if (isRecording())
		{
			status = TuSDKMovieEditorStatus.Unknow;
			eventHandler.removeCallbacksAndMessages(null);
			stopProcessing();
			initProgram();
			drawFrame();
			stopWriter();
			// A null result reports RecordingFailed to the delegate, deletes the temp file and
			// resets paths and status.
			onRecordingFinished((TuSDKVideoResult) null);
		}
	}
	
	/**
	 * 设置状态
	 * 
	 * @param newStatus TuSDKMovieEditorStatus
	 */
	private void setStatus(TuSDKMovieEditorStatus newStatus)
	{
		// Repeated statuses are ignored, so the delegate hears each change once. Only Previewing,
		// Recording and PreviewingCompleted append a statistics component; every other status
		// returns before that.
		if (status == newStatus) return;
		
		status = newStatus;
		
		// 界面状态
		if (getDelegate() != null) getDelegate().onMovieEditorStatusChanged(newStatus);
		
		long stagId = 0;
		
		if (status == TuSDKMovieEditorStatus.Previewing)
		{
			stagId = 9445377L;
		}
		else if (status == TuSDKMovieEditorStatus.Recording)
		{
			stagId = 9445376L;
		}
		else if (status == TuSDKMovieEditorStatus.PreviewingCompleted)
		{
			stagId = 9445378L;
		}
		else
		{
			return;
		}
		StatisticsManger.appendComponent(stagId);
	}
	
	/**
	 * Null options fail without a log. A missing path and data source fails. A cut range with
	 * start < 0 or end <= 0 is accepted unchecked. A valid range must also satisfy minCutDuration
	 * and maxCutDuration, where values <= 0 turn that check off; e.g. a 2–2.5 s cut with a minimum
	 * of 1 fails with the minCutDuration message.
	 */
	private boolean validateOptions(TuSDKMovieEditorOptions options)
	{
		String errorLog = "";
		if (options == null)
		{
			return false;
		}
		if (options.moviePath == null && options.videoDataSource == null)
		{
			errorLog += "Please set moviePath";
		}
		else if (options.cutTimeRange != null)
		{
			if (options.cutTimeRange.start >= 0 && options.cutTimeRange.end > 0)
			{
				if (options.cutTimeRange.isValid())
				{
					if (options.minCutDuration <= 0 || options.cutTimeRange.end - options.cutTimeRange.start >= options.minCutDuration)
					{
						if (options.maxCutDuration <= 0 || options.cutTimeRange.end - options.cutTimeRange.start <= options.maxCutDuration)
						{
							return true;
						}
						errorLog += "cutTimeRange duration > maxCutDuration";
					}
					else
					{
						errorLog += "cutTimeRange duration < minCutDuration";
					}
				}
				else
				{
					errorLog += "cutTimeRange is invalid";
				}
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
		TLog.e(errorLog);
		return false;
	}
	
    /**
     * 准备音频
     * 
     * @param autoStartPreview 准备完成后是否自动开始预览
     * @return 音频是否已就绪
     */
    private boolean prepareAudio(final boolean autoStartPreview)
    {
        // Returns true when no sound is needed or audio is already loaded. Otherwise it installs a
        // fresh player delegate, starts an asynchronous prepare and returns false.
        if (getTextureBuffer())
        {
            // 加载音频
            if (soundStatus != TuSDKMovieEditorSoundStatus.Loaded)
            {
                audioPlayer.setDelegate(new TuSDKMutiAudioPlayerDelegate()
                {

                    @Override
                    public void onStateChanged(State state)
                    {
                        // PrePared marks sound as loaded and, when asked, starts the preview
                        // again. PreParing and Idle stop a running preview, since stopPreview acts
                        // only while previewing.
                        if (state == State.PrePared)
                        {
                            setSoundStatus(TuSDKMovieEditorSoundStatus.Loaded);
                            if (autoStartPreview) startPreview();
                        }
                        else if (state == State.PreParing)
                        {
                            setSoundStatus(TuSDKMovieEditorSoundStatus.Loading);
                            stopPreview();
                        }
                        else if (state == State.Idle)
                        {
                            setSoundStatus(TuSDKMovieEditorSoundStatus.None);
                            stopPreview();
                        }
                    }

                });
                // The entries include original audio when it is included and each music effect,
                // with ranges shifted onto the cut range.
                audioPlayer.asyncPrepare(buildAudioEntries(true));
                return false;
            }
            return true;
        }
        return true;
    }
	
	/**
	 * Unlike createExternalTexture, this path tells the delegate about the change and skips
	 * repeats.
	 */
	private void setSoundStatus(TuSDKMovieEditorSoundStatus status)
	{
		if (soundStatus == status) return;

		this.soundStatus = status;

		if (getDelegate() != null)
		{
			getDelegate().onMovieEditorSoundStatusChanged(status);
		}
	}
	
	/**
	 * 更新时间粒子特效位置
	 * 
	 * @param position the  position
	 */
	public void updateParticleEmitPosition(PointF position)
	{
		// Requires mFilterWrap to be set; the position is handed to the current filter wrap.
		mFilterWrap.updateParticleEmitPosition(position);
	}
	
	/**
	 * 更新贴纸数据
	 */
	@Override
	protected void updateFilterStickerData()
	{
		// Pushes the controller's stickers into the filter. The layer is shown only if some
		// sticker effect is applied, and the output aspect ratio is passed, or 0 when no output
		// size is set.
		if (liveStickerController != null && mFilterWrap != null && mFilterWrap instanceof FilterStickerInterface)
		{
			((FilterStickerInterface) mFilterWrap).updateStickers(liveStickerController.getStickers());
			
			boolean hasDisplay = false;
			
			for (TuSDKMediaStickerEffectData data : stickerEffects)
			{
				if (data.isApplied())
				{
					hasDisplay = true;
					break;
				}
			}
			
			setStickerVisible(hasDisplay);

			float ratio = 0;
			TuSdkSize outputSize = getOutputSize();
			if (outputSize.isSize()) {
				ratio = outputSize.getRatioFloat();
			}

			((FilterStickerInterface) mFilterWrap).setDisplayRect(getOutputRegion(),ratio);
		}
	}
	
	/**
	 * 贴纸组是否正在使用
	 * 
	 * @param stickerGroup the stickerGroup
	 * @return true / false
	 */
	public boolean isGroupStickerUsed(StickerGroup stickerGroup)
	{
		return liveStickerController != null && liveStickerController.isGroupStickerUsed(stickerGroup);
	}
	
	/**
	 * 显示贴纸组 (仅支持无需人脸特征的智能贴纸)
	 * 
	 * @param stickerGroup the stickerGroup
	 */
	public void showGroupSticker(StickerGroup stickerGroup)
	{
		// Accepts only smart-category groups with a sticker list, at most 5 stickers, and no
		// face-feature requirement; each rejection logs and returns.
		if (stickerGroup == null || stickerGroup.stickers == null
				|| stickerGroup.categoryId != StickerCategory.StickerCategoryType.StickerCategorySmart.getValue())
		{
			TLog.e("Only live sticker could be used here");
			return;
		}
		if (stickerGroup.stickers.size() > 5)
		{
			TLog.e("Too many live stickers in the group, please try to remove some stickers first.");
			return;
		}
		if (stickerGroup.requireFaceFeature())
		{
			TLog.e("Only stickerGroup (requireFaceFeature() == false) could be used now");
			return;
		}
		if (liveStickerController == null)
		{
			// The controller is created on demand with the current EGL context if the surface has
			// not created one yet.
			liveStickerController = new LiveStickerPlayController(getCurrentEGLContext());
		}
		liveStickerController.showGroupSticker(stickerGroup);
		updateFilterStickerData();
	}

	/**
	 * 创建一个LiveStickerPlayController
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A new GL surface brings a new context, so any old controller is destroyed and a new one
		// is created for the current EGL context.
		super.onSurfaceCreated(gl, config);
		if (liveStickerController != null)
		{
			liveStickerController.destroy();
		}
		liveStickerController = new LiveStickerPlayController(getCurrentEGLContext());
    }
	
	/**
	 * 素材控制器
	 */
	private LiveStickerPlayController liveStickerController;
	
	private TuSDKMovieEditorDelegate delegate;
	/** movie结果集保存路径 */
	private File movieOutputPath;
	/** movie临时保存路径 */
	private File movieOutputTempFile;
	/**
	 * Defaults to saving the result to the album.
	 */
	private boolean saveToAlbum = true;
	private String saveToAlbumName;
	
	/**
	 * Defaults to keeping the source video's own sound in preview and output.
	 */
	private boolean includeAudioInVideo = true;
	
	private float videoSoundVolume = 1;
	
	/**
	 * 视频写入对象
	 */
	private TuSDKMovieWriter movieWriter;
	/**
	 * 当前选中的状态
	 */
	private TuSDKMovieEditorStatus status = TuSDKMovieEditorStatus.Unknow;
	
	/**
	 * 是否对视频的解码音频缓存数据进行清空
	 */
	private boolean clearAudioDecodeCacheOnDestroy = false;

	/**
	 * Copied from options; when set, loading the video posts startPreview.
	 */
	private boolean autoPlay = false;
	
	/**
	 * 视频加载失败
	 */
	@Override
	protected void onMovieEditLoadVideoFailed()
	{
		// Reported through setStatus, so the delegate hears it once.
		setStatus(TuSDKMovieEditorStatus.LoadVideoFailed);
	}
	
	/**
	 * 视频加载完成
	 */
	@Override
	protected void onMovieEditLoaded()
	{
		// startPreview only posts a message, so status is still below Previewing here and becomes
		// Loaded first, then Previewing when the message runs.
		super.onMovieEditLoaded();
		if (autoPlay)
		{
			startPreview();
		}
		if (status != TuSDKMovieEditorStatus.Recording && status != TuSDKMovieEditorStatus.Previewing)
		{
			setStatus(TuSDKMovieEditorStatus.Loaded);
		}
	}
	
	/**
	 * 视频信息可用，合成中时创建编码器
	 */
	@Override
	protected void onMovieInfoAvailable(TuSDKVideoInfo videoInfo)
	{
		// The encoder is created only when info arrives during a recording, because its settings
		// read size, bitrate and fps from that info.
		if (status == TuSDKMovieEditorStatus.Recording)
		{
			getSurface();
		}
	}
	
	/**
	 * 视频处理完成
	 */
	@Override
	protected void onMovieEditProcessingComplete()
	{
	    // Audio is reset at the end of each pass. A looping preview is restarted by posting stop
	    // and then start, which run in that order; otherwise a recording is finished or the
	    // preview completes.
	    videoAudioEntry.setTimeRange(getTimeRange());
		createExternalTexture();
		if (isPreviewing() && isLooping())
		{
			stopPreview();
			startPreview();
		}
		else
		{
			if (isRecording()) stopRecording();
			if (isPreviewing()) stopPreview();
		}
	}
	
	/**
	 * 已废弃，取消录制
	 */
	@Override
	@Deprecated
	public void pauseProcessing()
	{
		// Kept for compatibility: it now cancels recording instead of pausing.
		cancelRecording();
	}
	
	/**
	 * 开始预览
	 */
	public void resumeProcessing()
	{
		startPreview();
	}
	
	@Override
	protected void stopProcessing()
	{
        // The audio player is stopped before base processing, so sound never keeps playing after
        // video stops.
        createExternalTexture();
	    super.stopProcessing();
	}
	
	/**
	 * 销毁时释放贴纸与音频资源
	 */
	@Override
	protected void onDestroy()
	{
		// Cache clearing runs on a background thread. Stickers and effect state are reset before
		// the sticker controller is destroyed.
		super.onDestroy();
		if (clearAudioDecodeCacheOnDestroy)
		{
			clearAudioDecodeCacheInfo();
		}
		removeAllLiveSticker();
		initProgram();
		if (liveStickerController != null)
		{
			liveStickerController.destroy();
			liveStickerController = null;
		}
	}
	
	/**
	 * 销毁Object的时候销毁资源
	 */
	@Override
	protected void finalize()
	{
		// Detaches all targets when the object is garbage-collected.
		removeAllTargets();
	}
	
	/***************************** 视频处理 *******************************/
	
	/**
	 * 音频格式就绪，添加音轨
	 */
	@Override
	protected void onAudioDecoderInfoReady(MediaFormat outputFormat)
	{
		// The audio track is added only during a recording and only when the writer can take it.
		// The writer starts as soon as both tracks exist, whichever callback arrives second.
		if (!isRecording() || getMovieWriter() == null || !getMovieWriter().canAddAudioTrack()) return;
		getMovieWriter().addAudioTrack(outputFormat);
		if (getMovieWriter().hasVideoTrack())
		{
			getMovieWriter().start();
		}
	}
	
	/**
	 * 写入音频数据
	 */
	@Override
	protected void onAudioFrameDataAvailable(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info)
	{
		// Samples that arrive before the writer has started or has its audio track are dropped.
		if (!isRecording() || getMovieWriter() == null || !getMovieWriter().isStarted() || !getMovieWriter().hasAudioTrack()) return;
		getMovieWriter().writeAudioSampleData(data, info);
	}
	
	/**
	 * 停止写入
	 */
	protected void stopWriter()
	{
		// Stops the writer, which finishes the file, and drops it so initMovieWriter builds a new
		// one next time.
		if (movieWriter != null)
		{
			movieWriter.stop();
			movieWriter = null;
		}
	}
	
	/**
	 * 录制完成回调
	 * 
	 * @param videoResult the record output video
	 */
	private void onRecordingFinished(TuSDKVideoResult videoResult)
	{
		// A result goes to the delegate; null reports RecordingFailed. In both cases the temp file
		// is deleted, both cached paths are cleared, and status is set to Unknow directly, without
		// a delegate callback.
		if (videoResult != null)
		{
			if (getDelegate() != null) getDelegate().onMovieEditComplete(videoResult);
		}
		else
		{
			setStatus(TuSDKMovieEditorStatus.RecordingFailed);
		}
		
		if (movieOutputTempFile != null)
		{
			movieOutputTempFile.delete();
		}
		movieOutputTempFile = null;
		movieOutputPath = null;
		status = TuSDKMovieEditorStatus.Unknow;
		
		// 上传报告组件
		reportStatistics();
	}
	
	/**
	 * 合成音频与视频
	 */
	private void mixAudioAndVideo()
	{
		// When original audio is included, the trunk entry's time range is ignored during mixing.
		// The silent temp video and the audio entries are mixed into the final output path.
		movieMixer.setIgnoreTrunkAudioTimeRange(hasEditableAudio());
        movieMixer.setClearAudioDecodeCacheInfoOnCompleted(false);
		movieMixer.setOutputFilePath(getMovieOutputPath().toString());
		movieMixer.mix(TuSDKMediaDataSource.create(getMovieOutputTempFilePath().toString()), buildAudioEntries(true), false);
		movieMixer.setDelegate(new TuSDKMP4MovieMixer.OnMP4MovieMixerDelegate()
		{
			@Override
			public void onStateChanged(TuSDKMP4MovieMixer.State state)
			{
			}
			
			@Override
			public void onErrrCode(TuSDKMP4MovieMixer.ErrorCode code)
			{
				// Errors are posted to another thread and end the recording as failed only if it
				// has not already finished or been cancelled.
				ThreadHelper.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (isRecording()) onRecordingFinished(null);
					}
				});
			}
			
			@Override
			public void onMixerComplete(TuSDKVideoResult result)
			{
				// A completed mix continues with the same album or path handling as output without
				// sound.
				finishRecordingOutput();
			}
		});
	}
	
	/**
	 * 在后台线程清空音频解码缓存信息
	 */
	private void clearAudioDecodeCacheInfo()
	{
		// Clears cached decode data for the original audio and each music entry off the calling
		// thread.
		ThreadHelper.runThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (videoAudioEntry != null)
				{
					videoAudioEntry.clearDecodeCahceInfo();
				}
				for (TuSDKMediaAudioEffectData effectData : audioEffects)
				{
					if (effectData.getAudioEntry() != null)
					{
						effectData.getAudioEntry().clearDecodeCahceInfo();
					}
				}
			}
		});
	}
	
	/**
	 * 生成输出结果 (按需保存至相册) 并在主线程回调
	 */
	private void finishRecordingOutput()
	{
		// Album saving runs on a worker thread. If the save returns nothing or the saved file is
		// missing, the result becomes null and the recording is reported as failed. Without album
		// saving, the result carries the output path.
		ThreadHelper.runThread(new Runnable()
		{
			@Override
			public void run()
			{
				TuSDKVideoResult result = new TuSDKVideoResult();
				result.videoInfo = getVideoInfo();
				if (isSaveToAlbum())
				{
					result.videoSqlInfo = ImageSqlHelper.saveMp4ToAlbum(getContext(), getMovieOutputPath());
					if (result.videoSqlInfo != null && new File(result.videoSqlInfo.path).exists())
					{
						ImageSqlHelper.notifyRefreshAblum(getContext(), result.videoSqlInfo);
					}
					else
					{
						result = null;
					}
				}
				else
				{
					result.videoPath = getMovieOutputPath();
				}
				final TuSDKVideoResult videoResult = result;
				// The completion handling is posted back through ThreadHelper so
				// onRecordingFinished does not run on the worker thread.
				ThreadHelper.post(new Runnable()
				{
					@Override
					public void run()
					{
						onRecordingFinished(videoResult);
					}
				});
			}
		});
	}
	
	/**
	 * Mixes the silent temp video with the audio entries; cancelRecordingInternal cancels it.
	 */
	private TuSDKMP4MovieMixer movieMixer = new TuSDKMP4MovieMixer();
	
	/**
	 * 视频原音
	 */
	private TuSDKAudioEntry videoAudioEntry;
	
	/** 贴纸特效响应链 */
	private List<TuSDKMediaStickerEffectData> stickerEffects = new ArrayList<TuSDKMediaStickerEffectData>(3);
	
	/** 配乐特效响应链 */
	private List<TuSDKMediaAudioEffectData> audioEffects = new ArrayList<TuSDKMediaAudioEffectData>(3);
	
	/** 场景特效响应链 */
	private List<TuSDKMediaSceneEffectData> sceneEffects = new ArrayList<TuSDKMediaSceneEffectData>(3);
	
	/** 粒子特效效果列表 */
	private List<TuSDKMediaParticleEffectData> particleEffects = new ArrayList<TuSDKMediaParticleEffectData>(3);
	
	/** 音频播放器 */
	private TuSDKMutiAudioPlayer audioPlayer = new TuSDKMutiAudioPlayer();
	
	/** 音频缓存线程 */
	private TuSDKAudioDecoderTaskManagaer audioDecoderTaskManager = new TuSDKAudioDecoderTaskManagaer();
	
	/**
	 * 播放状态
	 */
	private TuSDKMovieEditorSoundStatus soundStatus = TuSDKMovieEditorSoundStatus.None;
	
	/**
	 * Receives the hardware encoder's output and feeds the movie writer. It adds the video track
	 * once the output format is known and then writes frames.
	 */
	private TuSDKVideoDataEncoderDelegate videoEncoderDelegate = new TuSDKVideoDataEncoderDelegate()
	{
		@Override
		public void onVideoEncoderStarted(MediaFormat outputFormat)
		{
			if (getMovieWriter() == null || !getMovieWriter().canAddVideoTrack()) { return; }
			getMovieWriter().addVideoTrack(outputFormat);
			// Starts the writer when an audio track is already present or when canStartWriter()
			// returns false.
			if (getMovieWriter().hasAudioTrack() || !canStartWriter())
			{
                getMovieWriter().start();
			}
		}
		
		private boolean canStartWriter()
        {
            // False without a writer or when it cannot take a video track. Otherwise it is true
            // when no sound is needed or the source has its own audio track.
            if(getMovieWriter() == null || !getMovieWriter().canAddVideoTrack())
            {
                return false;
            }
            
            if(!getTextureBuffer() || getVideoInfo().existAudioTrack) return true;
            return false;
        }
		
        @Override
		public void onVideoEncoderCodecConfig(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info)
		{
		}
		
		@Override
		public void onVideoEncoderFrameDataAvailable(long presentationTimeUs, ByteBuffer data, MediaCodec.BufferInfo info)
		{
			// Frames are written only during a recording, after the writer has started and holds a
			// video track; earlier frames are dropped.
			if (!isRecording() || getMovieWriter() == null || !getMovieWriter().isStarted() || !getMovieWriter().hasVideoTrack()) { return; }
				getMovieWriter().writeVideoSampleData(data, info);
		}
	};
	
	/**
	 * Ties sticker animation to the written timeline instead of wall-clock time, and does nothing
	 * when no effects or sound are present.
	 */
	private TuSDKMovieWriter.TuSDKMovieWriterDelegate movieWriterDelegate = new TuSDKMovieWriter.TuSDKMovieWriterDelegate()
	{
		@Override
		public void onFirstVideoSampleDataWrited(long presentationTimeMS)
		{
		    if (!getVertexBuffer()) {
	            return;
	        }
			// 视频写入第一帧，关闭贴纸自动播放并设置基准时间
			setStickerAutoplay(false);
			// On the first written frame, autoplay is turned off and the benchmark is set to the
			// presentation value divided by 1000.
			setStickerBenchmarkTime(presentationTimeMS / 1000);
		}
		
		@Override
		public void onProgressChanged(float progress, long presentationTimeMS)
		{
		    if (!getVertexBuffer()) {
                 return;
            }
			// Each progress update seeks stickers to the presentation value divided by 1000, so
			// sticker frames match the encoded frames.
			seekStickerTime(presentationTimeMS / 1000);
		}
	};
	
	/**
	 * 视频写入初始化
	 */
	protected void initMovieWriter()
	{
		// Keeps an existing writer. With sound the writer targets the temp file that the mixer
		// reads later; otherwise it writes the final output path directly.
		if (movieWriter != null) return;
		
		movieWriter = TuSDKMovieWriter.create(getTextureBuffer() ?
                getMovieOutputTempFilePath().toString() : getMovieOutputPath().toString(), TuSDKMovieWriterInterface.MovieWriterOutputFormat.MPEG_4);
		movieWriter.setDelegate(movieWriterDelegate);
	}
	
	/**
	 * 构建需要播放或合成的音频列表
	 * 
	 * @return TuSDKAudioEntry 列表
	 */
	private List<TuSDKAudioEntry> buildAudioEntries(boolean includeEffectAudios)
	{
		// The original-audio entry comes first when included. Each music entry's range is
		// rewritten in place, converted onto the cut range when includeEffectAudios is true, and
		// only when both the cut range and the effect range exist.
		List<TuSDKAudioEntry> items = new ArrayList<TuSDKAudioEntry>();
		if (hasEditableAudio()) items.add(videoAudioEntry);
		
		for (TuSDKMediaAudioEffectData effectData : audioEffects)
		{
			TuSDKTimeRange baseTimeRange = getTimeRange();
			if (baseTimeRange != null && effectData.getAtTimeRange() != null)
			{
				effectData.getAudioEntry().setTimeRange(includeEffectAudios ? effectData.getAtTimeRange().convertTo(baseTimeRange) : effectData.getAtTimeRange());
			}
			items.add(effectData.getAudioEntry());
		}
		
		return items;
	}
	
	/**
	 * 上传统计组建数据
	 */
	private void reportStatistics()
	{
		// Appends statistics components for music use, a music volume other than 1.0, sticker use,
		// music combined with stickers, and the presence of a cut range.
		if (audioEffects.size() > 0)
		{
			StatisticsManger.appendComponent(9445380L);
			
			for (TuSDKMediaAudioEffectData effectData : audioEffects)
			{
				if (effectData.getAudioEntry().getVolume() != 1.0f)
				{
					StatisticsManger.appendComponent(9445381L);
					break;
				}
			}
		}
		
		if (stickerEffects.size() > 0)
		{
			StatisticsManger.appendComponent(9445383L);
		}
		
		if (audioEffects.size() > 0 && stickerEffects.size() > 0)
		{
			StatisticsManger.appendComponent(9445382L);
		}
		
		if (getTimeRange() != null)
		{
			StatisticsManger.appendComponent(9445379L);
		}
	}
	
	/**
	 * 播放进度改变
	 * 
	 * @param processingSampleTimeUs
	 *            帧时间
	 */
	@Override
	protected void onMovieEditProgressChanged(long processingSampleTimeUs, float timeProgress, float progress)
	{
        // Progress outside preview and recording is ignored. The delegate receives timeProgress
        // first and progress second.
        if (!isRecording() && !isPreviewing()) return;
		
		if (getDelegate() != null) getDelegate().onMovieEditProgressChanged(timeProgress, progress);
		
		// Each tick posts its own MSG_PROCESSING_CHANGED with the current sample time, with no
		// de-duplication, so effects are applied in frame order on the handler thread.
		boolean vertexEnabled = getVertexBuffer();
		
		// 按当前时间应用特效
		if (vertexEnabled) getEventHandler().sendMessage(getEventHandler().obtainMessage(MSG_PROCESSING_CHANGED, getCurrentSampleTimeUs()));
	}
	
	/**
	 * 根据当前时间应用音频效果
	 */
	private void applyAudioEffect(TuSDKMediaAudioEffectData effectData)
	{
		// 取消其他配乐效果
		for (TuSDKMediaAudioEffectData data : audioEffects)
		{
			// Every other music effect is unapplied first. When original audio is not included,
			// this also stops the player.
			if (effectData != data)
			{
				unApplyAudioEffect(data);
			}
		}
		
		// An already-applied effect returns early, so playback is not restarted on every frame
		// while the same music stays active.
		if (effectData == null || effectData.isApplied() || !effectData.isVaild()) return;
		
		for (TuSDKMediaAudioEffectData data : audioEffects)
		{
			data.setIsApplied(data == effectData);
			if (!data.isApplied()) unApplyAudioEffect(data);
		}
		// With original audio included the player already plays all entries, so it is started here
		// only for music-only output.
		if (!hasEditableAudio()) setupSurfaceTexture();
	}
	
	/**
	 * 取消音乐特效状态
	 */
	private void unApplyAudioEffect(TuSDKMediaAudioEffectData effectData)
	{
		// 不输出原音时停止音频播放
		if (!hasEditableAudio()) createExternalTexture();
		
		if (effectData != null)
		{
			effectData.setIsApplied(false);
		}
	}
	
	/**
	 * 切换特效时定时器
	 */
	private void scheduleParticleEffect(TuSDKMediaParticleEffectData effectData)
	{
		// Both particle message codes are cleared so only this effect's switch runs, 100 ms later,
		// together with its style.
		eventHandler.removeMessages(MSG_SCHEDULE_FILTER);
		eventHandler.removeMessages(MSG_SWITCH_FILTER);
		eventHandler.sendMessageDelayed(eventHandler.obtainMessage(MSG_SCHEDULE_FILTER, effectData), 100);
	}
	
	/**
	 * 更新粒子特性结构体
	 * 
	 * @param effectData
	 *            TuSDKMediaParticleEffectData
	 */
	private void applyParticleStyle(TuSDKMediaParticleEffectData effectData)
	{
		// Size and colour come from the effect and are set on the current filter wrap.
		if (effectData == null) return;
		mFilterWrap.setParticleSize(effectData.getSize());
		mFilterWrap.setParticleColor(effectData.getColor());
	}

	public final void switchFilter(String code)
	{
		// 场景特效与粒子特效不能作为滤镜使用
		if (FilterManager.shared().isSceneEffectFilter(code) || FilterManager.shared().isParticleEffectFilter(code))
		{
			// Scene and particle codes are rejected here because they are applied through effect
			// data, not as filters.
			TLog.e("%s : Invalid filter code, please see http://tusdk.com", code);
			return;
		}
		
		// A real filter switch first drops all scene and particle effects, then switches with the
		// base class's second argument set to true.
		removeEffects(sceneEffects,particleEffects);
		super.switchFilter(code, true);
	}
	
	@Override
	public void switchParticleEffect(String code)
	{
		// Every particle switch, including internal resets to Normal, is delayed 100 ms and
		// collapses with other pending switches; EventHandler later calls the base method.
		sendEventMessage(MSG_SCHEDULE_FILTER, MSG_SWITCH_FILTER, code);
	}
}
