/*
 * Connects a camera settings view to CameraSetBiz. The setter methods pass an integer option to
 * the biz without checking it. The biz is built with this presenter, which implements
 * ICameraSetBiz and sends each reported result on to ICamreaSetView. Several callbacks are renamed
 * on the way to the view.
 */
package com.evralix.mvp_presenter;

import com.evralix.mvp_biz.CameraSetBiz;
import com.evralix.mvp_view.iview.ICameraSetBiz;
import com.evralix.mvp_view.iview.ICamreaSetView;

public class CameraSetPresenter implements ICameraSetBiz {
	
	private ICamreaSetView iCamreaSetView;
	private final CameraSetBiz cameraSetBiz;
	
	public CameraSetPresenter(ICamreaSetView iCamreaSetView){
		this.iCamreaSetView =  iCamreaSetView;
		cameraSetBiz = new CameraSetBiz(this);
	}
	/**
	 * 清空媒体文件
	 */
	public void clearData(){
		cameraSetBiz.clearMediaData();
	}
	/**
	 * 设置视频压缩格式
	 */
	public void setVideoCompressFormat(int format){
		cameraSetBiz.setVideoCompressFormat(format);
	}
	/**
	 * 设置视频分辨率
	 */
	public void setVideoSize(int format){
		// Unlike the other setters, this calls the biz method VideoSize rather than a set-prefixed
		// name.
		cameraSetBiz.VideoSize(format);
	}
	/**
	 * 设置视频预览分辨率
	 */
	public void setPreVideoSize(int format){
		cameraSetBiz.setPreVideo(format);
	}
	/**
	 * 设置照片尺寸
	 */
	public void setPhotoSize(int size) {
		cameraSetBiz.setPhotoSize(size);
		
	}
	/**
	 * 设置文件保存格式
	 */
	public void setSaveFormat(int size){
		cameraSetBiz.setSaveFormat(size);
	}
	/***************biz接口返回结果**********************/
	@Override
	public void clearSuccess() {
		// Result names change between the biz and the view. clearSuccess becomes
		// clearMediaSuccess, setVideoSize results become setVideo results, and setPreViewVideo
		// results become setPreView results.
		iCamreaSetView.clearMediaSuccess();
	}
	@Override
	public void clearFaile() {
		iCamreaSetView.ClearMediaFaile();
	}

	@Override
	public void setVideoSizeSuccess() {
		iCamreaSetView.setVideoSuccess();
	}

	@Override
	public void setVideoSizeFaile() {
		iCamreaSetView.setVideoFaile();
	}

	@Override
	public void setPreViewVideoSuccess(int size) {
		// This is the only callback that carries a value: the preview size given by the biz is
		// handed to the view unchanged.
		iCamreaSetView.setPreViewSuccess(size);
	}

	@Override
	public void setPreViewVideoFaile() {
		iCamreaSetView.setPreViewFaile();
	}

	@Override
	public void setPhotoSizeSuccess() {
		iCamreaSetView.setPhotoSuccess();
	}

	@Override
	public void setPhotoSizeFaile() {
		iCamreaSetView.setPhotoFaile();
	}

	@Override
	public void setVideoCompressFormatSuccess() {
		iCamreaSetView.setVideoCompressFormatSuccess();
	}

	@Override
	public void setVideoCompressFormatFaile() {
		iCamreaSetView.setVideoCompressFormatFaile();
	}

	@Override
	public void setSaveFormatSuccess() {
		iCamreaSetView.setSaveFormatSuccess();
	}

	@Override
	public void setSaveFormatFaile() {
		iCamreaSetView.setSaveFormatFaile();
	}
}
