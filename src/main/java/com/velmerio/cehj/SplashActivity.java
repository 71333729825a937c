package com.velmerio.cehj;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.customtabs.trusted.LauncherActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebView;

public class SplashActivity extends AppCompatActivity implements BaseDialogFragment.DialogListener {
    private static final String TAG = "SplashActivity";
    private static final int SPLASH_DURATION_MS = 3 * 1000;
    private static final String DIALOG_UPDATE = "dialogUpdate";
    private static final Integer REQUIRED_CHROME_VERSION = 73;
    private static final Handler handler = new Handler();
    private BaseDialogFragment dialog;
    private boolean chromeUpdateLaunched;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkChromeVersion();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the store after OK, the splash goes on.
        if (chromeUpdateLaunched) {
            chromeUpdateLaunched = false;
            delayStartMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // A rotation recreates the splash, which schedules its own start; the old one must not run.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkChromeVersion() {
        Integer installedChromeVersion = getInstalledChromeVersion();
        // -1 means the version could not be read, so the splash goes on without a prompt.
        if (installedChromeVersion > -1 && installedChromeVersion < REQUIRED_CHROME_VERSION) {
            PreferencesManager preferencesManager = new PreferencesManager(this);
            boolean chromeUpdate = preferencesManager.getAskChromeUpdate();
            // Stays true until the user ticks the "don't ask" box.
            if (chromeUpdate) {
                Log.e(TAG, "You should update your Chrome version");
                showUpdateChromeDialog();
            } else {
                delayStartMainActivity();
            }
        } else delayStartMainActivity();
    }

    private void showUpdateChromeDialog() {
        // After a rotation the framework has restored the dialog, so no second one is shown.
        dialog = (BaseDialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_UPDATE);
        if (dialog != null) return;
        dialog = BaseDialogFragment.newInstance();
        dialog.setDialogListener(this);
        dialog.show(getSupportFragmentManager(), DIALOG_UPDATE);

    }

    private void delayStartMainActivity() {
        handler.postDelayed(() -> {
            startActivity(new Intent(this, LauncherActivity.class));
            // Finishing keeps Back from returning to the splash.
            finish();
        }, SPLASH_DURATION_MS);
    }

    // Reads the Chrome major version (the number before the first dot) from the WebView user agent, -1 if not found
    private Integer getInstalledChromeVersion() {
        WebView webView = new WebView(getApplicationContext());
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        int version = -1;
        try {
            if (userAgent.contains("Mobile")) {
                // Example: "Chrome/73.0.3683.90 Mobile" yields "73.0.3683.90", then 73, the
                // number before the first dot. A parse failure is caught below and leaves -1.
                version = Integer.valueOf(userAgent.substring(userAgent.indexOf("Chrome/"), userAgent.indexOf(" Mobile")).substring(7).split("\\.")[0]);
            } else if (userAgent.contains("Safari")) {
                version = Integer.valueOf(userAgent.substring(userAgent.indexOf("Chrome/"), userAgent.indexOf(" Safari")).substring(7).split("\\.")[0]);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while checking chrome version:" + e.getMessage());
        }
        return version;
    }

    private void launchChromeUpdate() {
        try {
            // Falls back to the Play Store web page when no app handles market links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.android.chrome")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.android.chrome")));
        }
    }

    @Override
    public void onOkClick() {
        // The launcher activity is scheduled in onRestart, once the user is back from the store.
        dismissDialog();
        launchChromeUpdate();
        chromeUpdateLaunched = true;
    }

    @Override
    public void onCancelClick() {
        dismissDialog();
        delayStartMainActivity();
    }

    @Override
    public void onDontAskClick(boolean dontAsk) {
        PreferencesManager preferencesManager = new PreferencesManager(this);
        // The checkbox means "don't ask", so its state is stored inverted.
        preferencesManager.saveAskChromeUpdate(!dontAsk);
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
