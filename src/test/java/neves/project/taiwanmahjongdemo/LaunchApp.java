package neves.project.taiwanmahjongdemo;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches TaiwanMahjong, lets its redraw loop run for a moment and prints
 * the screen that shows and the text the main menu draws. Run with mvn -B test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		TaiwanMahjong activity = Robolectric.buildActivity(TaiwanMahjong.class).setup().get();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		UIMainMenu menu = (UIMainMenu) activity.findViewById(R.id.UIMainMenu);
		System.out.println("Showing: " + (menu.getVisibility() == View.VISIBLE ? "main menu"
				: activity.findViewById(R.id.UIHelp).getVisibility() == View.VISIBLE ? "help" : "game"));
		menu.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				System.out.println("Main menu text: " + text);
			}
		});
	}
}
