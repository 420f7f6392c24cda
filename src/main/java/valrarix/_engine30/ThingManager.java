package valrarix._engine30;

import java.util.ArrayList;
import java.util.Iterator;

import valrarix._engine20.RenderManager;

/**
 * Holds the things of a scene: updates, draws and touches them in the order they were added.
 */
public class ThingManager {
	private final ArrayList<Thing> things = new ArrayList<Thing>();

	public void add(Thing thing) {
		things.add(thing);
	}

	public int count() {
		return things.size();
	}

	public Thing get(int index) {
		return things.get(index);
	}

	/**
	 * Removes, after onDelete, every thing with that targetName.
	 */
	public void clearByTargetname(String targetName) {
		for (Iterator<Thing> it = things.iterator(); it.hasNext();) {
			Thing thing = it.next();
			if (thing.targetName.equals(targetName)) {
				thing.onDelete();
				it.remove();
			}
		}
	}

	public void update(float timeDelta) {
		for (Thing thing : things) {
			thing.update(timeDelta);
		}
	}

	public void render(RenderManager rm) {
		for (Thing thing : things) {
			thing.render(rm);
		}
	}

	/**
	 * Hands a touch at pixel (x, y) of a width x height screen to the touchable things within their
	 * touch_radius of it, or with touchAll to every touchable thing (those out of reach with amount 0).
	 */
	public void checkTouch(float x, float y, int width, int height, boolean touchAll, int actionType) {
		float touchX = Utility.normalizeTouchX(x, width);
		float touchY = Utility.normalizeTouchY(y, height);
		for (Thing thing : things) {
			if (!thing.touch_isTouchable) {
				continue;
			}
			float offsetX = thing.touch_screenPos.x - touchX;
			float offsetY = thing.touch_screenPos.y - touchY;
			float amount = 1f - (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY) / thing.touch_radius;
			if (amount > 0f || touchAll) {
				thing.onTouch(offsetX, offsetY, Math.max(amount, 0f), actionType);
			}
		}
	}
}
