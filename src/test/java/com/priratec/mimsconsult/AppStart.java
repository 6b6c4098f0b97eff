package com.priratec.mimsconsult;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.mimsconsult.mims.com.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the launcher (the main screen) under Robolectric with the stub server
 * running. On a fresh install it sends the user to the splash, which passes to the login screen;
 * there it logs in as a user would and saves a PNG of each screen it reaches under target/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = TestSupport.context().getPackageManager().getLaunchIntentForPackage(TestSupport.context().getPackageName());
		Activity launcher = TestSupport.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		SplashActivity splash = (SplashActivity) TestSupport.follow(launcher);
		save(splash, "1-splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = (LoginActivity) TestSupport.follow(splash);
		((EditText) login.findViewById(R.id.txtEmail)).setText(System.getProperty("start.email", TestSupport.EMAIL));
		((EditText) login.findViewById(R.id.txtPassword)).setText(System.getProperty("start.password", TestSupport.PASSWORD));
		save(login, "2-login");
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity main = TestSupport.follow(login);
		save(main, "3-main");
		System.out.println("The app started; screens saved under target/screens");
	}

	static void save(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
