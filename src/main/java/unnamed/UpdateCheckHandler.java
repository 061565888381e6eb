/*
 * Handles the result of an update check, delivered as a Message whose obj holds JSON text. If
 * status is "success", the remote versionCode is compared with the activity's versionCode. A newer
 * version stores the url on the activity, fills newVersionText with the content, and shows
 * newVersionBox. Text that does not start with "{" produces a format-error toast. A JSONException
 * produces a toast with the error.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.veltarix.net.app.UpdateActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UpdateCheckHandler extends Handler{
	  final UpdateActivity activity;
	  public UpdateCheckHandler(final UpdateActivity ctx){
		  this.activity = ctx;
	  }
	  
	  /**
	   * 用于检测更新回调
	   */
	  
		public final void  handleMessage(Message msg){
				try{		
						// Only text whose very first character is "{" is parsed, so leading
						// whitespace counts as malformed.
						if(msg.obj.toString().indexOf("{") ==0 ){
								JSONObject obj = (JSONObject)new JSONTokener(msg.obj.toString()).nextValue();
								String status  =  obj.getString("status");
								
								// Any other status shows no toast and goes straight to the return
								// below.
								if(status!=null && status.length()>0 && status.equals("success")){
									// For example, versionCode "12" against an installed 11
									// reveals the update box, while "11" reports already up to
									// date.
									int newVersion = Integer.valueOf(obj.getString("versionCode"));
									if(newVersion>activity.versionCode){
										activity.apkUrl     = obj.getString("url");
										activity.newVersionText.setText(obj.getString("content"));
										activity.newVersionBox.setVisibility(View.VISIBLE);
										Toast.makeText(activity, "检测到有新的版本了哦~~", Toast.LENGTH_SHORT).show();							
									}else{
										Toast.makeText(activity, "您当前已经是最新版本啦!", Toast.LENGTH_SHORT).show();
									}
									
								}
								super.handleMessage(msg);
								return;
						}
						Toast.makeText(activity, "数据格式错误请重新再试", Toast.LENGTH_SHORT).show();
					super.handleMessage(msg);
				}catch(final JSONException e){
					Toast.makeText(activity, "错误:"+e.toString(),
							Toast.LENGTH_SHORT).show();
				}
		 }  
}
