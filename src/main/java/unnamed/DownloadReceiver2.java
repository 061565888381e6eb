/*
 * Reacts to DownloadManager broadcasts on behalf of an UpdateActivity, querying that activity's
 * downloadManager for details. When a download completes successfully, it saves the local file
 * path and the activity into DownloadState's static fields. It then starts a view intent that
 * opens the file as an Android package. When a download notification is clicked, it removes the
 * clicked downloads instead. The activity's downloadManager must be set before any broadcast
 * arrives.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.veltarix.net.app.UpdateActivity;

import java.io.File;

/**
 * 后台下载回调类
 */

public final class DownloadReceiver2  extends  BroadcastReceiver {
	final  UpdateActivity activity;
    public  DownloadReceiver2(final UpdateActivity activityReference){
    	 this.activity = activityReference;
    }
	
    public final  void onReceive(  Context context,  Intent intent){
    	
    	if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))  {  
            // A missing extra yields -1, which matches no row, so moveToFirst fails and nothing is
            // installed.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);  
            DownloadManager.Query query = new DownloadManager.Query();  
            query.setFilterById(downId);
            Cursor c = activity.downloadManager.query(query);  
            // Pending or failed downloads skip the install but still reach the close below.
            if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)  {     
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);  
                String fileName  = c.getString(columnIndex); 
                
                Toast.makeText(activity, "下载完成"+fileName, Toast.LENGTH_SHORT).show();
                // The install intent below reads the path and context back from these static
                // fields rather than from locals.
                DownloadState.filePath = fileName;
                DownloadState.context = activity;
                
                
    			Intent install = new Intent(Intent.ACTION_VIEW);
    			install.setDataAndType(Uri.fromFile(new File(DownloadState.filePath)),
    					"application/vnd.android.package-archive");
    		    DownloadState.context.startActivity(install);
                
            }
            // Runs for both matched and unmatched queries, so the cursor is released either way.
            c.close();
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {  
            // Every id in this array is passed to remove, which cancels and deletes those
            // downloads.
            long[] id = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);  
            
            //取消下载
            activity.downloadManager.remove(id); 
            Toast.makeText(activity, "已经取消下载", Toast.LENGTH_SHORT).show();
        }
    }
    
}
