/*
 * Delivers named events from posters to registered callbacks through an Android Handler, so each
 * callback runs later on the handler's thread, not inside postNotification. defaultCenter supplies
 * one shared instance, created on the first call. Each name gets a fixed index in mNames that is
 * used as Message.what; the handler maps the index back to the name and calls every observer
 * listed for that name at the time of delivery. A name must be registered through addObserver
 * before posting has any effect.
 */
package jp.co.cytedex.takarazuka2013.utility;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 通知センター
 *
 */
public class NotificationCenter {

	private static NotificationCenter sNotificationCenter;
	/**
	 * Names are only ever appended, so an index, once given, keeps naming the same notification
	 * for the life of the center.
	 */
	private List<String> mNames = new ArrayList<String>();
	private HashMap<String, List<OnNotification>> mNotificationMap = new HashMap<String, List<OnNotification>>();
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * center, so the first defaultCenter call must come from a thread with a Looper.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			String name = mNames.get(msg.what);
			// A name in mNames always has a list, since addObserver creates both; after removals
			// the list may be empty and nothing is called.
			List<OnNotification> list = mNotificationMap.get(name);
			for (int i = 0; i < list.size(); ++i){
				list.get(i).onReciveNotification(name, msg.obj);
			}
		}
	};
	
	/**
	 * NotificationCenterの取得
	 * @return NotificationCenter
	 */
	public static NotificationCenter defaultCenter(){
		if (sNotificationCenter == null) {
			sNotificationCenter = new NotificationCenter();
		}
		return sNotificationCenter;
	}

	/**
	 * NotificationCenterに通知の監視を追加
	 * @param name 取得したい通知名
	 * @param observer 通知受取時のコールバック
	 */
	public void addObserver(String name, OnNotification observer){
		int size = mNames.size();
		boolean known = false;
		for (int i = 0; i < size; ++i) {
			if (mNames.get(i).equals(name)){
				known = true;
				break;
			}
		}
		if (!known){
			mNames.add(name);
		}
		List<OnNotification> list = mNotificationMap.get(name);
		if (list == null) {
			list = new ArrayList<NotificationCenter.OnNotification>();
			mNotificationMap.put(name, list); 
		}
		// Duplicates are not filtered, so an observer added twice is called twice per
		// notification.
		list.add(observer);
	}
	
	/**
	 * NotificationCenterから通知の監視を解除
	 * @param name 解除したい通知名
	 * @param observer 解除したいコールバック
	 */
	public void removeObserver(String name, OnNotification observer){
		List<OnNotification> list = mNotificationMap.get(name);
		if (list == null) {
			return;
		}
		// The scan runs from the end and stops at the first match, so only the most recently added
		// copy of a duplicate observer is removed.
		for (int i = list.size() - 1; i >= 0; --i) {
			if(list.get(i).equals(observer)){
				list.remove(i);
				return;
			}
		}
	}
	
	/**
	 * NotificationCenterに通知を出す
	 * @param name 通知名
	 * @param object 受け取り側に渡すオブジェクト
	 */
	public void postNotification(String name, Object object){
		int size = mNames.size();
		int id = -1;
		for (int i = 0; i < size; ++i) {
			if (mNames.get(i).equals(name)){
				id = i;
				break;
			}
		}
		// Posting a name that was never observed does nothing, and the object is dropped.
		if (id == -1) {
			return;
		}
		// The object goes along as msg.obj and reaches every observer of that name unchanged.
		Message msg = mHandler.obtainMessage(id, object);
		mHandler.sendMessage(msg);
	}

	public interface OnNotification extends EventListener {  
		//----->イベント通知メソッド  
		public void onReciveNotification(String name, Object object);  
		//-----<イベント通知メソッド  
	}
	
}
