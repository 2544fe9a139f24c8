/*
 * Forwards a package name to the system uninstaller and closes itself at once, so it shows no
 * screen of its own.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Hands the "package_name" extra to the system uninstaller and finishes. */
public class UninstallActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("package_name");
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
        // Finishing straight after the start takes this activity off the back stack while the
        // uninstaller is showing.
        finish();
    }
}
