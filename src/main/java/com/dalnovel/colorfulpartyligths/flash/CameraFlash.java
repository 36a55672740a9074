/*
 * Drives the camera LED as a torch through the android.hardware.Camera API, holding one camera in
 * a static field shared by all instances. The constructor frees any camera held before, opens a
 * new one and builds two parameter sets that differ only in flash mode. turnOnTorch and
 * turnOffTorch apply one of these sets and start the preview. setPreviewHolder gives the camera
 * its surface once the surface callback supplies it, and releaseCamera frees the camera.
 */
package com.dalnovel.colorfulpartyligths.flash;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraFlash {

	public static Camera camera=null;
	SurfaceHolder holder;
	boolean flashAvailable = false;
	/**
	 * Both sets are read from the camera once in the constructor and reused, so each toggle only
	 * applies parameters and never reads them again.
	 */
	Parameters torchParams;
    Parameters offParams;
	
	public CameraFlash(SurfaceView surface, SurfaceHolder.Callback cb){
		Log.i("Flash","constructor");
		releaseCamera();
		 try{
		 surface.getHolder().addCallback(cb);
		 camera = Camera.open();
		 }catch(Throwable e){
			 e.printStackTrace();
		 }
		 if(camera!=null){
				 try{
			        	// holder is still null at this point, so the surface is attached later
			        	// through setPreviewHolder.
			        	camera.setPreviewDisplay(holder);
			 		  }catch(Exception e){
			 				e.printStackTrace();
			 		  }
				 try{
					 torchParams = camera.getParameters();
					 torchParams.setFlashMode(Parameters.FLASH_MODE_TORCH); 
					 offParams = camera.getParameters();
					 offParams.setFlashMode(Parameters.FLASH_MODE_OFF); 
					 // Set only when both parameter reads succeed.
					 this.flashAvailable = true;
				 }catch(RuntimeException e){
				 }
		 
		 }
	}
	
	// Returns true when Camera.open() fails, e.g. because the camera is already held.
	public static boolean isCameraInUse(){
		Camera checkCam=null;
	      try { 
	    	  checkCam = Camera.open(); 
	      } catch (RuntimeException e) {
	    	  return true;
	      } finally { 
	    	  if (checkCam != null) checkCam.release(); 
	      } 
	      return false;
	}
	
	public void turnOnTorch(){
		try{
            if (camera!=null ){
            	 // Runtime failures are swallowed, so a caller toggling many times a second keeps
            	 // going.
            	 camera.setParameters(torchParams); 
            	 camera.startPreview(); 
            }
		}catch(RuntimeException e){
		}
	
	}
	public void setPreviewHolder(SurfaceHolder previewHolder){
		Log.i("Flash","surfaceCreated");
		this.holder=previewHolder;
		try{
        	camera.setPreviewDisplay(holder);
 		  }catch(Exception e){
 				e.printStackTrace();
 		  }
	}
		
	
	 public boolean hasFlash(Context context){
		 boolean hasFlash = false;
		 System.out.println("Entre aqui 1");
		 if(camera!=null){
			 System.out.println("Entre aqui 2");
			 try{ 
				 // A null flash mode counts as no flash; with no open camera or a failing
				 // parameter read the result is false too.
				 if(camera.getParameters().getFlashMode() == null){
					 System.out.println("Entre aqui 3");
				 }else{
					 hasFlash = true;
			 }
			 }catch(RuntimeException e){
				 System.out.println("Entre aqui 4");
			 }
			 
		 }
	        return hasFlash;
	
	 }
	public void turnOffTorch(){
		try{
            if (camera!=null ){
            	 camera.setParameters(offParams); 
            	 camera.startPreview(); 
            }
		}catch(RuntimeException e){
		}
	}
	public void onSurfaceChanged(){
		Log.i("Flash","surfaceChanged");
	}
	public void onSurfaceDestroyed(){
		Log.i("Flash","surfaceDestroyed");
	
	}
	public void releaseCamera(){
		Log.i("Flash","freeCam");
		// Release happens only when a fresh open fails, as it does while this process holds the
		// camera; isCameraInUse briefly opens and releases a free camera to find out.
		if(isCameraInUse()){
			if(camera!=null){
	    		  try{
	    			  camera.stopPreview();
		        	  holder=null;
		        	  camera.release();
		        	  
	    		  }catch(Exception e){
	    		  }
	    	camera=null;	  
			}
		}	
	}

}
