package jp.co.welmedex.Scheduler;

import androidx.fragment.app.FragmentActivity;

/**
 * 全画面共通の基底アクティビティ
 */
public class BaseFragmentActivity extends FragmentActivity {
}
