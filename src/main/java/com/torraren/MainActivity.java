/*
 * Extracts the bundled sjb.zip asset into external storage on first run, then launches the game's
 * Unity activity in another package. onCreate shows a blocking progress dialog and starts a worker
 * thread, which runs unZip only when the obb directory is missing and wipes that directory if
 * extraction throws. The thread posts TASK_LOOP_COMPLETE to messageListener with arg1 set to 0 or
 * 1, and the handler dismisses the dialog and, on 0, starts the game.
 */
package com.torraren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends Activity {

	public static final int TASK_LOOP_COMPLETE = 0;
	ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Indeterminate and not cancelable, so only the handler can close it.
		pd=ProgressDialog.show(this, "初始化", "首次运行游戏需要初始化，请耐心等待", true, false);	
		Thread dataThread=new Thread(){
			public void run(){
				int result=0;
				try {
					if(!fileIsExists()){
						//释放文件
						unZip();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Removes half-made data so the next run extracts again.
					delete(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.ubisoft.splintercell.blacklistmod"));
					result=1;
				} finally{
					// Sent from finally so the dialog is dismissed even when extraction throws.
					messageListener.obtainMessage(TASK_LOOP_COMPLETE, result, 0).sendToTarget();
				}
				
			}

			
		};
		dataThread.start();
	}
	
	/**
	 * Checks only that the directory exists, not what is in it; when getSDPath throws, the
	 * directory is reported as missing.
	 */
	public boolean fileIsExists(){
		try{
			 
			File f=new File(getSDPath()+"/Android/obb/"+"com.ubisoft.splintercell.blacklistmod/");
			if(!f.exists()){
				return false;
			}
	
		}catch (Exception e) {
			return false;
		}
		return true;
	}	

	/**
	 * Deletes children first because File.delete fails on a non-empty directory; listFiles returns
	 * null for plain files, which ends the recursion.
	 */
	void delete(File file){
		File[] files=file.listFiles();
		if(files!=null)for(File f:files)delete(f);
		file.delete();
	}

	/**
	 * When storage isn't mounted, sdDir stays null and toString throws NullPointerException.
	 */
	public  static String getSDPath(){       
		 File sdDir = null;      
		 boolean sdCardExist = Environment.getExternalStorageState()         
				 .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在      
		 if   (sdCardExist)         
		 {                               
		   sdDir = Environment.getExternalStorageDirectory();//获取根目录      
		}           
		return sdDir.toString();        
 } 
	/**
	 * Built on the UI thread while the activity is constructed, so handleMessage runs there and
	 * may touch the dialog.
	 */
	private Handler messageListener = new Handler(){
		public void handleMessage(Message msg){
			// arg1 is 0 once the data is in place; else only the dialog is dismissed.
			switch(msg.arg1){
			case 0:{
				pd.dismiss();
				//启动游戏
				startActivity(new String[]{"com.ubisoft.splintercell.blacklistmod","com.unity3d.player.UnityPlayerProxyActivity"});
				break;
			}
			default:
				pd.dismiss();
			}
		}
	};
	/**
	 * finish runs only if startActivity did not throw; otherwise the error is printed and this
	 * activity stays open.
	 */
	private void startActivity(String[] componentName){
	Intent intent = new Intent();
	try {
		intent.setComponent(new ComponentName(componentName[0], componentName[1]));
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	public void unZip() throws IOException{
		String outputDirectory = getSDPath()+"/";
		File file=new File(outputDirectory);
        if(!file.exists()){
                file.mkdirs();
        }
        ZipInputStream in = new ZipInputStream(getAssets().open("sjb.zip"));
        ZipEntry entry = in.getNextEntry();
        byte buffer[]=new byte[1024*1024];
        while(entry!=null){
            if (entry.isDirectory()) {
                // mkdir creates a single level, so a directory entry must come before the files
                // inside it, or createNewFile fails.
                new File(outputDirectory + File.separator + entry.getName()).mkdir();
            }else{
                File entryFile=new File(outputDirectory + File.separator + entry.getName());
                entryFile.createNewFile();
                FileOutputStream out = new FileOutputStream(entryFile);
                int count;
                // read returns -1 at the end of the current entry, so each entry is copied in
                // chunks of up to 1,048,576 bytes.
                while ((count=in.read(buffer))>0) {
                    out.write(buffer, 0, count);

                }
                out.close();
            }
            entry=in.getNextEntry();

    }
    in.close();

}


}
