// Stand-in for EaseUI's EaseBaseActivity: the support-library activity the project's activities extend.
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
