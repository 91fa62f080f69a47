/*
 * Shows the lock-screen settings screen and keeps SleepService running or stopped to match the
 * cb_enable checkbox. It also gates use behind a points check once a fixed cutoff time has passed.
 * onCreate loads the preferences, registers this activity as click and change listener and
 * registers tcReceiver, then runs checkIsPurchased, which reads and writes a private flag file and
 * either shows a dialog leading to the offers wall or spends 100 points. Picking a background
 * image goes through an image picker whose result onActivityResult turns into a file path for
 * ChooseBackGroundPreference. onDestroy stops the service and unregisters the receiver registered
 * in onCreate.
 */
package com.zalnonor.slideunlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zalnonor.slideunlock.util.ChooseBackGroundPreference;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.youmi.android.appoffers.CheckStatusNotifier;
import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

import org.apache.http.NameValuePair;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
		CheckStatusNotifier {
	private static final String TAG = SettingsActivity.class.getSimpleName();

	/**
	 * Set to the current time in onCreate and stays -1 until then.
	 */
	private long appStartTime = -1;
	
	private String r_id = "-1";
	
	/**
	 * Set to "-1" or "1" by MyDialogOnClickListener depending on which button was pressed; "0"
	 * means no button has been pressed yet.
	 */
	String uStat = "0";
	
	@Override
	public void onCheckStatusResponse(Context context, boolean isAppInvalid,
			boolean isInTestMode, boolean isDeviceInvalid) {
		
	}

	@Override
	public void onCheckStatusConnectionFailed(Context context) {
		// Reports only a failed connection of the points status check, since onCheckStatusResponse
		// ignores its result.
		Toast.makeText(context, "网络连接错误！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.addPreferencesFromResource(R.xml.settings);//将XML文件的内容添加到此Activity中

		this.setContentView(R.layout.settings);
		
		// Initialises the offers SDK before checkIsPurchased queries or spends points at the end
		// of this method.
		YoumiOffersManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET");

		ChooseBackGroundPreference cbg = (ChooseBackGroundPreference) findPreference("choose_background_image");
		cbg.setImageSrc("");
		
		// 应用开始启动的时间
		this.appStartTime = System.currentTimeMillis();
		
		// Only cb_enable and cb_autostart report changes; onPreferenceChange acts on cb_enable
		// alone and accepts any other value unchanged.
		this.findPreference("cb_enable").setOnPreferenceChangeListener(this);
		this.findPreference("cb_autostart").setOnPreferenceChangeListener(this);

		this.findPreference("choose_background_image").setOnPreferenceClickListener(this);
		this.findPreference("display_text").setOnPreferenceClickListener(this);
		this.findPreference("cb_enable").setOnPreferenceClickListener(this);
		
		IntentFilter intentFilter = new IntentFilter();
	 	intentFilter.addAction("mobi.thinkchange.android.receiver.COMN_ACTION");
	 	// Registered here and unregistered in onDestroy, so the two calls stay paired over the
	 	// activity's lifetime.
	 	registerReceiver(tcReceiver, intentFilter);
	 	
	 	PreferenceManager.getDefaultSharedPreferences(this).getInt("open_times", 1);
		
		checkIsPurchased();

	}
	
	// 试用期过后检查积分:不足100则提示获取积分,否则扣除100积分
    private void checkIsPurchased() {
    	// Formatting the current time and parsing it back drops the milliseconds, so the
    	// comparison with the cutoff below works at whole-second resolution; for example
    	// 12:00:00.750 becomes 12:00:00.000 and compares equal to a cutoff in that same second.
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间
    	String currdatestr = formatter.format(curDate);
    	String s2 = "2012-08-03 00:00:00";
    	
    	Calendar c1=Calendar.getInstance();   
    	  Calendar c2=Calendar.getInstance();   
    	  try   
    	  {   
    	      c1.setTime(formatter.parse(currdatestr));   
    	      c2.setTime(formatter.parse(s2));   
    	  }catch(ParseException e)   
    	  {   
    	  }   
    	  // Only a current time strictly after the cutoff reaches the points check; an equal or
    	  // earlier time just prints a line and returns.
    	  int result=c1.compareTo(c2);   
    	  if(result==0)   
    	      System.out.println("c1相等c2");   
    	  else if(result<0)   
    	      System.out.println("c1小于c2");   
    	  else {
    	
    	//如果时间不属于指定的时间段，则提示免费试用结束。再检查是否消耗了100米分
    	int tmp = YoumiPointsManager.queryPoints(SettingsActivity.this);
    	
    	// Defaults to 1 when the flag file does not exist, so the first check after the cutoff
    	// treats the user as unpaid.
    	int stat =1;
		try {
			FileInputStream inStream = this.openFileInput("isautostart.txt");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = -1;
				while((length = inStream.read(buffer)) != -1)   {
				stream.write(buffer,0,length);
				}
				stream.close();
				inStream.close();
				//返回字符串
				stat=Integer.parseInt(stream.toString());
																
		} catch (FileNotFoundException e) {
				
				e.printStackTrace();
		} catch (IOException e) {
			
			
		}
	
    	// The dialog appears only when both conditions hold: fewer than 100 points and the flag
    	// still 1. With 80 points and no file, tmp=80 and stat=1, so the dialog shows; with 150
    	// points the else branch runs.
    	if (tmp <100 &&stat==1){
    		
    		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
    				.setTitle(R.string.dialog_hint_title).setMessage(
    						R.string.dialog_point_lack_text).setNeutralButton(
    						R.string.dialog_point_hint_back,
    						new DialogInterface.OnClickListener() {//退出				
    							public void onClick(DialogInterface dialog, int which) {
    								
    								// The neutral button ends the activity, so the settings stay
    								// closed until enough points are earned.
    								SettingsActivity.this.finish();
    								
    							}
    						}).setPositiveButton(R.string.button_text_ok,
    						new DialogInterface.OnClickListener() {

    							public void onClick(DialogInterface dialog,
    									int which) {
    				               	 // Opens the offers wall where points can be earned while the
    				               	 // activity stays open; the check runs again only on the next
    				               	 // onCreate.
    				               	 YoumiOffersManager.showOffers(
    				                     	SettingsActivity.this.getApplicationContext(), 0
    				               	 );
    								
    		
    							}
    						}).show();
    		
    		
    		
    	}
    		else{ 
    			
    				try {
    					String str="0";
    					// Reached when points are at least 100 or the flag is not 1. The flag is
    					// written as "0" before spending, and MODE_PRIVATE replaces any earlier
    					// content of the file.
    					FileOutputStream outStream = this.openFileOutput("isautostart.txt", MODE_PRIVATE);
    					outStream.write(str.getBytes());
    					outStream.close();
    					YoumiPointsManager.spendPoints(SettingsActivity.this,100);
    					
    				} catch (FileNotFoundException e) {
    					
    					
    				} catch (IOException e) {
    				
    				}
    		}
	 
        }
}

private final String IMAGE_TYPE = "image/*";

/**
 * Request code passed to startActivityForResult and matched in onActivityResult to recognise the
 * image picker's reply.
 */
private final int IMAGE_CODE = 0;

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String prefKey = preference.getKey();
		if ("choose_background_image".equals(prefKey)) {
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
	        getAlbum.setType(IMAGE_TYPE);
	        startActivityForResult(getAlbum, IMAGE_CODE);
		} else if ("display_text".equals(prefKey)) {
			EditTextPreference ed = (EditTextPreference)findPreference("display_text");
			// The first filter returns null, which by the InputFilter contract keeps typed text
			// unchanged. The LengthFilter then caps the text at 15 characters, so pasting 20
			// characters keeps only the first 15.
			ed.getEditText().setFilters(new InputFilter[] { new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			}, new InputFilter.LengthFilter(15) });  
		}
		
		// Returning true marks the click as handled by this listener.
		return true;
	}

	protected void onStart() {
		super.onStart();

		// 根据首选项的状态启动或停止服务
		boolean enableFP = ((CheckBoxPreference) findPreference("cb_enable"))
				.isChecked();//返回CheckBox的状态
		// Runs on every onStart, so returning to the screen brings the service back in line with
		// the stored checkbox state.
		if (enableFP) {
			startService(new Intent(this, SleepService.class));//启动服务
		} else {
			stopService(new Intent(this, SleepService.class));
		}

	}
	
	// 菜单选项
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);
         // Item ids 1, 2, 3 and 5 are the cases handled in onOptionsItemSelected.
         menu.add(0, 1, 1, R.string.menu_item_preview).setIcon(android.R.drawable.ic_media_play);
         menu.add(0, 2, 2, "建议");
         menu.add(0, 3, 3, "关于");
         menu.add(0, 5, 5, "退出");
   
         return true;
    }
    
	/**
	 * A cancelled picker gives a result code other than RESULT_OK and changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == Activity.RESULT_OK){
			ContentResolver resolver = getContentResolver();
			 if(requestCode == IMAGE_CODE){
				 // getBitmap decodes the chosen image and throws an IOException if it cannot be
				 // read. The bitmap itself is not kept, and that failure ends in the toast below.
				 try {
					 //获得图片的uri
					 Uri originalUri = data.getData();
					 //将图片内容解析成位图
					 MediaStore.Images.Media.getBitmap(resolver,originalUri);
					 
										 
					 String[] proj = {MediaStore.Images.Media.DATA};
					 
					 //android多媒体数据库的封装接口
					 Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					 //获得用户使用选择的照片后，选择的照片的存储位置
					 int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					 // A null cursor or a missing DATA column gives -1, which is turned into a
					 // FileNotFoundException, an IOException, so it also ends in the toast.
					 if (column_index < 0)
						 throw new FileNotFoundException(originalUri.toString());
					 cursor.moveToFirst();
					 String path=cursor.getString(column_index);
					
					 
					 ChooseBackGroundPreference pre = (ChooseBackGroundPreference)findPreference("choose_background_image");
					 // The preference receives the file path from the media store, not the content
					 // Uri.
					 pre.setImageSrc(path);
					 
				 } catch (IOException e)  {  
					 Toast.makeText(this, "无法读取所选图片！", Toast.LENGTH_SHORT).show();
				 }  
			 }
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         super.onOptionsItemSelected(item);

         switch (item.getItemId()) {
         case 1:
        	 // Opens the lock screen itself as a preview, without the lockstatus extra that
        	 // SleepService adds.
        	 Intent i = new Intent(this, SlideUnlockActivity.class);  
        	 startActivity(i);  
             break;
         case 2://邮件
        	 String[] receiver = new String[]{"feedback@mail.example"};
        	 String mySubject = "意见";
        	 String myCc = "cc";
        	 String mybody = "欢迎您提出宝贵的建议";
        	 // createChooser lets the user pick a mail app. The recipients go in EXTRA_EMAIL as an
        	 // array, while CC is passed as a single string.
        	 Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        	 myIntent.setType("plain/text");
        	 myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
        	 myIntent.putExtra(android.content.Intent.EXTRA_CC, myCc);
        	 myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mySubject);
        	 myIntent.putExtra(android.content.Intent.EXTRA_TEXT, mybody);
        	 startActivity(Intent.createChooser(myIntent, "mail test"));
        	 
        	 break;
             
         case 3:
        	 new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
     				.setTitle(R.string.dialog_about_title).setMessage(R.string.about).setPositiveButton(
    						R.string.button_text_ok,
    						new DialogInterface.OnClickListener() {

    							// Empty handler, so the OK button only dismisses the dialog.
    							public void onClick(DialogInterface dialog,
    									int which) {
    		
    							}
    						}).show();
        	 break;
         
         case 5:

        	 this.finish();
             break;
            
         case 6:
        	 this.finish();
             break;
         default:
        	
        }
        return true;
	}
	

	public boolean onPreferenceChange(Preference preference, Object newValue) {

		String prefKey = preference.getKey();
		if ("cb_enable".equals(prefKey)) {
			// newValue is the checkbox's new Boolean, and equals(true) autoboxes true for the
			// comparison.
			if (newValue.equals(true)) {
				startService(new Intent(this, SleepService.class));//启动服务
			} else {
				stopService(new Intent(this, SleepService.class));
			}
		} 
		if ("cb_enable".equals(prefKey)) {
			if (newValue.equals(true)) {
				startService(new Intent(this, SleepService.class));
			} else {
				stopService(new Intent(this, SleepService.class));
			}
		}
		// Returning true lets the preference store the new value.
		return true;
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing, so onDestroy does
			// not run and the service and receiver stay active. Returning true consumes the key.
			this.moveTaskToBack(true); 
		}else {flag = super.onKeyDown(keyCode,event); }
		return flag;

	}
	
	protected void onDestroy() {
		// Stopping the service here ends the lock-screen behaviour whenever this activity is
		// destroyed, whatever the checkbox says.
		stopService(new Intent(this, SleepService.class));
		unregisterReceiver(tcReceiver); 
		super.onDestroy();
	}

	/**
	 * Receives its values through setters before use. setRstat must be called before any click,
	 * and setUrl before a positive click, since onClick reads both.
	 */
	class MyDialogOnClickListener implements DialogInterface.OnClickListener{

		private String rstat;
		private String url;
		private String rid;
		private String t;

		public void setRstat(String rstat) {
			this.rstat = rstat;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setRid(String rid) {
			this.rid = rid;
		}
		public void setT(String t) {
			this.t = t;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			if (which == DialogInterface.BUTTON_NEGATIVE){
				uStat = "-1";
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				uStat = "1";
				Uri uri = Uri.parse(url);
				Intent in = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(in);
			}
			
			// An rstat of "3" closes the activity after any button, positive or negative.
			if (this.rstat.equals("3")) {
				SettingsActivity.this.finish();
			}
			
		}
	}
	private BroadcastReceiver tcReceiver = new BroadcastReceiver()
	{  
		@Override  
		public void onReceive(Context context, Intent intent){
			// Matches the only action added to the filter in onCreate.
			if(intent.getAction().equals("mobi.thinkchange.android.receiver.COMN_ACTION")){
		        
		        //在此处获取返回结果
	        }
		}
	 };
	 
	

	/**
	 * Builds the link, then "?", then name=value pairs joined by "&", encoding only the values as
	 * UTF-8. For link "base" with a="x y" and b="1" the result is "base?a=x+y&b=1"; with no params
	 * it is "base?".
	 */
	private String urlEncoded(String link, List<NameValuePair> params) {

		StringBuffer sb = new StringBuffer();
		sb.append(link).append('?');

		for (int i = 0; i < params.size(); i++) {
			NameValuePair nvp = params.get(i);
			try {
				sb.append(nvp.getName()).append('=').append(
						URLEncoder.encode(nvp.getValue(), "UTF-8")).append('&');
			} catch (UnsupportedEncodingException e) {
				sb.append(nvp.getName()).append('=').append(nvp.getValue());
				e.printStackTrace();
			}
		}
		// Drops the trailing "&" left by the last pair.
		if (sb.charAt(sb.length() - 1) == '&'){
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
}
