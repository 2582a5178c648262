/*
 * Turns touch input into globe camera motion: drags and flings rotate the view, pinches change the
 * zoom, and each change is eased over frames instead of applied at once. The shared touch listener
 * passes every event to RotationState, which moves two AngleSmoother axes and collects fling
 * samples, and to ZoomController, whose scale detector sets a clamped zoom goal. resetAll advances
 * the roll and pitch smoothers, the zoom and both rotation axes in one step, and UpdateThread's
 * loop calls it after each 16 ms sleep. All state is static, and attachTo must run first: it
 * measures the screen, creates the scale detector and installs the listener.
 */
package app.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import ada.log.Logger;
import ada.touch.PointerTracker;
import ada.touch.TapDetector;
import app.WeatherApp;
import app.city.SavedCities;
import app.city.SettingsStore;
import app.map.MapController;
import app.util.WeatherUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera - Projection Matrix Controller - Responsible for the calculations
 * for the Projection of our objects - - "the camera"
 */
public class CameraController {

	/**
	 * Ease toward values taken from world coordinates: pitchSmoother follows the point's x and
	 * rollSmoother its y, and each advances once per frame in resetAll.
	 */
	static AxisSmoother pitchSmoother = new AxisSmoother();
	static AxisSmoother rollSmoother = new AxisSmoother();

	public static float getSmoothPitch() {
		return pitchSmoother.getValue();
	}

	public static float getSmoothRoll() {
		return rollSmoother.getValue();
	}

	public static float getCurrentYaw() {
		return (float) RotationState.getPitch();
	}

	public static float getTargetYaw() {
		return RotationState.getYaw();
	}

	static boolean reversed = false;

	public static float getZoom() {
		return (float) (ZoomController.getZoom());
	}

	public static float getScaleFactor() {
		// Inverse of the zoom scaled by 20800, so zoom 0.632 gives about 32911 and zoom 1.2 about
		// 17333; handleTouch divides by it, so a higher zoom means less rotation per dragged
		// pixel.
		return (float) (1f / (ZoomController.getZoom())) * 20800;
	}

	public static void recenterView() {

		// Only the zoom goal returns to the device default here; the zoom value eases back over
		// later resetAll calls while the rotation axes glide slowly toward the selected city.
		ZoomController.resetZoom();

		RotationState.setFromPoint(SavedCities.getSelectedCityPoint(WeatherApp.activity()));

	}

	public static void syncCenter() {

		// Retargets the rotation like recenterView but leaves the zoom alone and also moves the
		// map to the city point.
		PointF cityPoint = SavedCities.getSelectedCityPoint(WeatherApp.activity());

		RotationState.setFromPoint(cityPoint);

		MapController.moveToPoint(cityPoint);

	}

	public static void setAngles(PointF worldCoordinate) {
		// The two smoothers always take the new target, while RotationState.setAngles may skip the
		// rotation axes when the point is close to the current angles.
		pitchSmoother.setTarget(worldCoordinate.x);
		rollSmoother.setTarget(worldCoordinate.y);

		RotationState.setAngles(worldCoordinate.x, worldCoordinate.y);

		MapController.moveToPoint(worldCoordinate);
	}

	/**
	 * Updates the camera
	 */
	public static void resetAll() {

		// RotationState.applyFrame goes last so the pitch and yaw it publishes already include
		// this frame's axis steps.
		pitchSmoother.update();
		rollSmoother.update();
		ZoomController.stepZoom();
		RotationState.applyFrame();

	}

	/**
	 * Start at 1 rather than 0 so aspectRatio and the drag scale in handleTouch stay finite if
	 * reading the display metrics throws.
	 */
	static float aspectRatio = 1f;
	static float screenWidth = 1f;
	static float screenHeight = 1f;

	/**
	 * Call once to enable
	 */
	public static void attachTo(View surfaceView) {

		DisplayMetrics metrics = new DisplayMetrics();

		ZoomController.attach(surfaceView.getContext());
		RotationState.ensureReady();

		try {
			WindowManager wm = (WindowManager) WeatherApp.activity().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			aspectRatio = screenWidth / screenHeight;
			UpdateThread.ensureRunning();
		} catch (Exception e) {

		}
		surfaceView.setOnTouchListener(null);
		surfaceView.setOnTouchListener(touchListener);
		// Runs after the detector and listener exist, so the camera starts heading toward the
		// selected city at the default zoom.
		recenterView();
	}

	static View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {

			// While the map animates, events are consumed and dropped; once the map reports ready,
			// returning false leaves them unconsumed for other handlers. Otherwise each event goes
			// to both the rotation and zoom handlers.
			if (MapController.animating)
				return true;
			if (MapController.ready)
				return false;

			if (event == null)
				return true;
			RotationState.handleTouch(event);
			ZoomController.feedEvent(event);
			return true;

		}
	};

	/**
	 * Represents a slider used for controlling the camera
	 * 
	 */
	private static class AxisSmoother {

		private float target;
		private float value;
		private float smoothing = 0.35f;
		private float offset;
		private boolean initialized = false;

		/**
		 * The first target snaps the value so there is no glide from zero; later targets only set
		 * where update heads.
		 */
		public void setTarget(float newTarget) {

			if (!initialized) {
				offset = 0;
				value = newTarget;
				initialized = true;
			}

			target = newTarget;
		}

		public float getValue() {
			return value + offset;
		}

		/**
		 * Each call covers 35 percent of the remaining gap and never more than the gap, so motion
		 * slows near the target without overshooting; from 10 toward 20 it goes 13.5, then 15.775.
		 */
		public void update() {

			float current = value + offset;
			float dynamicSmoothing = smoothing;

			float dx = Math.abs(target - current);

			float moveAmount = dynamicSmoothing * dx;
			moveAmount = Math.min(moveAmount, dx); // No instant move

			if (target > current) {
				offset = offset + moveAmount;
			} else {
				offset = offset - moveAmount;
			}

		}
	}

	/**
	 * Each has its own VelocityTracker - 
	 * 
	 * x or y axis of screen - Spherical Rotation, where velocity tracks spherical direction and speed
	 */
	private static class AngleSmoother {

		/**
		 * Position is baseAngle plus offset; baseAngle is fixed by the first setBase call, and all
		 * later motion, wrapping included, changes only offset and target.
		 */
		private float baseAngle;
		private float target;

		/**
		 * A latitude axis is held within -90 to 90 and ends a fling once it decays low; the other
		 * axis wraps between 0 and 360.
		 */
		public AngleSmoother(boolean isLat) {
			isLatitude = isLat;
		}

		/**
		 * true gives the slow 0.06 glide used when the camera is retargeted in code; false gives
		 * 0.16, used while a finger drags.
		 */
		public void setSmoothing(boolean v) {
			if (v) {
				smoothing = 0.06f;
			} else {
				smoothing = 0.16f;
			}
		}

		private boolean isLatitude = false;

		/* baseAngle + offset = currentValue */

		private float offset;
		private boolean clamp = true;

		private float smoothing = 0.06f;
		private boolean momentumActive = false;

		/**
		 * Turns the drag samples collected so far into a per-frame velocity that step adds to the
		 * target until it decays to zero.
		 */
		public void startMomentum() {
			momentumActive = true;

			if (!isLatitude)
			{
				Logger.logError("Smooth momentum start");
			}
			
			momentum.computeVelocity();

		}

		/**
		 * Keeps the offset but sets the target to the current position, which stops any glide in
		 * progress.
		 */
		public void syncCurrent() {
			setCurrent(getCurrent());
		}
		
		/**
		 * After the first call the base stays put and only the target moves, so step glides there;
		 * a running fling and its samples are discarded.
		 */
		public void setBase(float angle) {

			if (!initialized) {
				offset = 0;
				baseAngle = angle;
				initialized = true;
			}

			momentumActive = false;

			momentum.clear();
			this.target = angle;

		}

		/**
		 * Jumps to the given angle: the offset absorbs the change and the target matches it, so
		 * nothing glides afterwards.
		 */
		public void setCurrent(float current) {
			offset = current - baseAngle;
			this.target = baseAngle + offset;
		}

		public float getCurrent() {
			return baseAngle + offset;
		}

		/**
		 * Manipulates the current position by a delta 
		 * 
		 * @param delta
		 */
		public void moveBy(float delta) {
			

			if (reversed && !isLatitude) {
				delta = -delta;
			}
			

			// Drag deltas pile up in the target for step to ease toward; a new sample cancels a
			// running fling and is kept for the next velocity estimate.
			this.target += delta;
			if (momentumActive) {
				momentum.clear();
				momentumActive = false;
			}
			momentum.addSample(delta);
		}

		private boolean initialized = false;

		/**
		 * Each frame wraps or clamps the position first, then applies fling velocity to the
		 * target, then eases by the smoothing fraction.
		 */
		public void step() {

			float current = baseAngle + offset;

			// Loops at edge of world - resets origin to offset - < 90 > 90

			if (isLatitude) {
				if (clamp) {

					// Past a pole, target and offset move back by the same excess so the position
					// stops exactly at the pole; at 95 both shift down by 5, and the fling is
					// dropped.
					if (current > 90) {

						float delta = current - 90;
						target -= delta;
						offset -= delta;
						current = baseAngle + offset;
						momentum.clear();
						momentumActive = false;
					}

					if (current < -90) {
						float delta = -90 - current;
						target += delta;
						offset += delta;
						current = baseAngle + offset;
						momentum.clear();
						momentumActive = false;
					}

				} else {

					float max = 90;
					float min = -90;
					float temp = (float) (current + 90);
					int circle = (int) (temp / 180.0f);
					boolean negative = temp < 0;
					if (negative) {
						circle = (1 - circle);
					}
					negative = circle % 2 == 0;
					if (negative) {
						if (reversed) {
							Logger.logError("Smooth isNegative:false");
							reversed = false;
						}
					} else {
						if (!reversed) {
							Logger.logError("Smooth isNegative:true");
							reversed = true;
						}
					}

					if (current > max) {
						target -= 360;
						offset -= 360;
						current = baseAngle + offset;
					}

					if (current < min) {
						target += 360;
						offset += 360;
						current = baseAngle + offset;
					}
				}
			} else {
				// Target and offset wrap by a full turn together, so 370 becomes 10 with the same
				// gap to the target and no spin back the long way.
				if (current > 360) {
					target -= 360;
					offset -= 360;
					current = baseAngle + offset;
				}

				if (current < 0) {
					target += 360;
					offset += 360;
					current = baseAngle + offset;
				}

			}
			float dynamicSmoothing = smoothing;

			if (momentumActive) {
				float velocity = momentum.decayVelocity();
				if (velocity == 0) {
					momentumActive = false;
					Logger.logError("Smooth momentum stop");
				}
				target = target + velocity;
			}

			// Same easing rule as AxisSmoother, at 0.06 or 0.16 of the gap per frame.
			float dx = Math.abs(target - current);
			float moveAmount = dynamicSmoothing * dx;
			moveAmount = Math.min(moveAmount, dx); // No instant move

			if (target > current) {
				offset = offset + moveAmount;
			} else {
				offset = offset - moveAmount;
			}
		}

		public VelocityTracker momentum = new VelocityTracker();

		/**
		 * Implements velocity tracker
		 * 
		 * 
		 * E.g, fling
		 */
		public class VelocityTracker {
			/**
			 * Only the five most recent drag deltas and their times are kept; addSample drops the
			 * oldest first.
			 */
			private final int sampleCount = 5;

			/**
			 * Copy-on-write lists let computeVelocity iterate while other calls add or clear
			 * samples.
			 */
			private CopyOnWriteArrayList<Float> samples = new CopyOnWriteArrayList<Float>();
			private CopyOnWriteArrayList<Long> timestamps = new CopyOnWriteArrayList<Long>();

			float velocity = 0f;


			private final long now() {
				return System.currentTimeMillis();
			}

			/**
			 * Removes all samples
			 */
			void clear() {
				samples.clear();
				timestamps.clear();
				velocity = 0f;
			}

			void addSample(float delta) {
				velocity = 0.0f;
				long time = now();

				if (samples.size() >= sampleCount) {
					samples.remove(0);
					timestamps.remove(0);
				}

				samples.add(delta);
				timestamps.add(time);
			}

			float friction= 0.98f;

			/**
			 * Decays the velocity of the motion tracking
			 */
			float decayVelocity() {

					// Decay
					if (velocity == 0)
						return 0;

					// A latitude velocity that drops below 0.06 ends the fling. For longitude the
					// same drop is undone, so the velocity stops decaying at its last value of at
					// least 0.06 and a slow spin continues; from 1.0 that happens after about 140
					// frames.
					velocity = velocity * friction;

					if (Math.abs(velocity) < 0.06f) {
						if (isLatitude) {
							velocity = 0;
						} else {
							velocity = velocity / friction;

						}
					}

				return velocity;
			}

			/**
			 * Velocity is the sum of the kept deltas over the time since the oldest one, per
			 * second, then divided by 60 for a per-frame amount: 12 degrees over 200 ms gives 60
			 * per second, so 1.0 per frame. Samples are cleared either way, and zero elapsed time
			 * leaves the velocity at 0.
			 */
			void computeVelocity() {

				try {
					if (timestamps.size() == 0) {
						clear();
						velocity = 0;
						return;
					}

					float timeDeltaMs = now() - timestamps.get(0);

					float deltaSum = 0;
					for (float delta : samples) {
						deltaSum += delta;
					}

					clear();
					if (timeDeltaMs <= 0) {
						return;
					} else {
						velocity = (deltaSum * 1000) / timeDeltaMs;
						velocity /= 60f;
						Logger.logError("Smooth isLatitude" + isLatitude + " add:" + velocity);
						// Longitude flings slower than about 0.6 per frame are dropped, so a slow
						// release does not start the lasting spin.
						if (Math.abs(velocity)<0.59999996f && !isLatitude) {
							velocity = 0;
						}
					}

				} catch (Exception e) {
					clear();
					velocity = 0;
				}

			}
		}
	}

	/**
	 * Creates camera angles controls - Rotates the world, based on touch
	 * movements (E.g, taps, drags)
	 * 
	 *  The camera rotation represents a spherical rotational inertia or momentum
	 * 
	 */
	public static class RotationState {

		/**
		 * Published by applyFrame once per frame and read through CameraController's getters.
		 */
		private static float pitch;
		private static float yaw;
		private static boolean tracking;

		public static float getPitch() {
			return pitch;
		}

		public static float getYaw() {
			return yaw;
		}

		static float lastX;
		static float lastY;

		static PointerTracker filter = new PointerTracker();
		static TapDetector gestureFilter = new TapDetector();

		static AngleSmoother pitchAxis = new AngleSmoother(true);
		static AngleSmoother yawAxis = new AngleSmoother(false);

		/**
		 * Does nothing when the published pitch is within 5 of y and the published yaw within 10
		 * of x. Otherwise both axes glide slowly, pitchAxis toward x and yawAxis toward 180 minus
		 * y, so y of 30 aims yaw at 150.
		 */
		static void setAngles(float worldCoordinateX, float worldCoordinateY) {

			if (Math.abs(pitch - worldCoordinateY) < 5 && Math.abs(yaw - worldCoordinateX) < 10) {
				return;
			}

			pitchAxis.setSmoothing(true);
			yawAxis.setSmoothing(true);

			pitchAxis.setBase(worldCoordinateX);
			yawAxis.setBase(180 - worldCoordinateY);

		}

		/**
		 * Sets both axes at once and then makes the same angles their targets, so there is no
		 * glide and any fling stops.
		 */
		public static void forceAngles(float latitude, float longitude) {

			pitchAxis.setCurrent(latitude);
			yawAxis.setCurrent(180 - longitude);

			tracking = false;

			pitchAxis.setBase(latitude);
			yawAxis.setBase(180 - longitude);

		}

		public static void setFromPoint(PointF point) {
			pitchAxis.setSmoothing(true);
			yawAxis.setSmoothing(true);
			tracking = false;

			pitchSmoother.setTarget(point.x);
			rollSmoother.setTarget(point.y);

			setAngles(point.x, point.y);

		}

		/**
		 * Stops drags and flings and freezes both axes where they are.
		 */
		public static void reset() {

			filter.reset();
			tracking = false;
			pitchAxis.momentum.clear();
			pitchAxis.syncCurrent();
			yawAxis.momentum.clear();
			yawAxis.syncCurrent();
		}

		public static void ensureReady() {

		}

		/**
		 * Creates the sphere motion controller - regards finger motion for
		 * sphere momentum
		 * 
		 * @param event
		 */
		public static void handleTouch(MotionEvent event) {

			/*
			 * Filters event through the PointerTracker
			 */

			int filterResult = filter.classifyTouch(event);

			/*
			 * Checks the gesture tracker for a tap - Ends the pan
			 */

			int gestureResult = gestureFilter.detectTap(event);

			PointF loc = new PointF();

			// When the tap detector sets bit 1 or bit 4, the pan ends and the fling samples are
			// discarded before any drag handling.
			if ((gestureResult & 5) != 0) {

				tracking = false;

				pitchAxis.momentum.clear();
				yawAxis.momentum.clear();

				return;
			}

			// Bit 1 from the pointer tracker starts a drag: the start position is stored in dp and
			// each tracker gets a zero sample so velocity timing starts at touch-down.
			if ((filterResult & 1) != 0) {

				if (!filter.getPrimaryPosition(loc))
					return;

				// - Tracks the position - Once the primary finger has activated

				tracking = true;
				lastX = WeatherUtils.pxToDp(WeatherApp.activity(), loc.x);
				lastY = WeatherUtils.pxToDp(WeatherApp.activity(), loc.y);

				/*
				 * This is the first event, so the velocity tracker has no
				 * samples
				 */

				pitchAxis.momentum.clear();
				pitchAxis.momentum.addSample(0.0f);

				yawAxis.momentum.clear();
				yawAxis.momentum.addSample(0.0f);
				return;
			}

			// Bit 2 is a move; it rotates only while a drag is tracked and no pinch is active.
			if ((filterResult & 2) != 0) {

				if (!filter.getPrimaryPosition(loc)) {
					return;
				}

				if (tracking && !ZoomController.active) {

					pitchAxis.setSmoothing(false);
					yawAxis.setSmoothing(false);

					float x = WeatherUtils.pxToDp(WeatherApp.activity(), loc.x);
					float y = WeatherUtils.pxToDp(WeatherApp.activity(), loc.y);

					float xDelta = x - lastX;
					float yDelta = y - lastY;

					lastX = x;
					lastY = y;

					// Portrait keeps 1; landscape uses the inverse aspect ratio, so 1920 x 1080
					// gives 0.5625.
					float ratio = (float) (aspectRatio < 1.0f ? 1.0 : 1.0 / aspectRatio);

					/*
					 * depth = cameraRatio * earthRadius * (1/tan(CAMERA_ANGLE))
					 * / scaleFactor
					 */
					float depth = (float) ((ratio * ViewConfig.earthRadius * (1.0 / Math.tan((Math
							.toRadians(60))))) / getScaleFactor());

					// With radius 6373 and 1/tan 60 degrees about 0.577, zoom 0.632 at ratio 1
					// gives depth near 0.112; values above 1 are doubled, squared and halved, so
					// 1.5 becomes 4.5.
					if (depth > 1) {
						depth = (float) (Math.pow(depth * 2f, 2f) / 2.0f);
						// Make NonLinear Scale Factor - Exponent 2 reverse
					}

					// Depth 0.112 on a 1080-pixel short side gives a scale of about 2.1, so a 10
					// dp drag turns about 4.75 degrees.
					float scale = (float) ((depth) * (Math.min(screenWidth, screenHeight)) * 0.0174524);

					if (scale > 0) {
						// Vertical finger motion turns pitch and horizontal motion turns yaw.
						float diffX = yDelta / scale;
						float diffY = xDelta / scale;

						pitchAxis.moveBy(diffX);
						yawAxis.moveBy(diffY);
					}

				} 

			}

			// Bit 4 ends the drag and starts a fling on both axes from their recent samples.
			if ((filterResult & 4) != 0) {
				pitchAxis.startMomentum();
				yawAxis.startMomentum();
				tracking = false;
			}
		}

		public static void applyFrame() {

			pitchAxis.step();

			yawAxis.step();

			// With the globe-fix setting at 1 the published pitch stays 0, though pitchAxis keeps
			// stepping and holds its angle.
			if (SettingsStore.getGlobeFix(WeatherApp.activity())==1)
			{
				pitch = 0;
			}
			else
			{
				pitch = pitchAxis.getCurrent();
			}
			yaw = yawAxis.getCurrent();
		}

	}

	/**
	 * The gesture listener sets zoomGoal, and stepZoom eases zoomValue toward it each frame.
	 */
	public static class ZoomController {
		private static boolean scaling;
		private static boolean overzoomed;
		private static float overshoot;
		private static float zoomGoal;
		private static float zoomValue;
		private static long lastTime;
		/**
		 * True from scale begin to scale end; RotationState ignores drags meanwhile.
		 */
		private static boolean active;
		private static ScaleGestureDetector detector;

		public static float getZoom() {
			return zoomValue;
		}

		/**
		 * Jumps straight to a zoom with no easing and clears any overzoom state.
		 */
		public static void setZoom(float val) {
			clearGesture();
			zoomValue = val;
			zoomGoal = val;
			active = false;
		}

		public static void syncZoom() {
			clearGesture();
			zoomGoal = zoomValue;
			active = false;
		}
		
		/**
		 * The step is elapsed ms times 0.006 times the gap, capped at the gap: 16 ms covers about
		 * 10 percent, and a wait of about 167 ms or more lands on the goal. resetZoom and
		 * onScaleBegin refresh lastTime so a new goal does not start with a long interval.
		 */
		public static void stepZoom() {

			if (zoomValue == zoomGoal)
				return;
			
			float dz = Math.abs(zoomGoal - zoomValue);

			long currentTime = System.currentTimeMillis();
			float timeDelta = currentTime - lastTime;
			lastTime = currentTime;

			float dynamicSmoothing = 0.006f;

			float deltaZRate = timeDelta * dynamicSmoothing * dz;
			deltaZRate = Math.min(deltaZRate, dz);

			if (zoomGoal > zoomValue) {
				zoomValue += deltaZRate;
			} else {
				zoomValue -= deltaZRate;
			}

			dz = Math.abs(zoomGoal - zoomValue);
			
		}
		
		/**
		 * The goal becomes the device default from DeviceTuning.getFriction while zoomValue stays,
		 * so the change is eased in later frames.
		 */
		public static void resetZoom() {
			clearGesture();
			zoomGoal = DeviceTuning.getFriction();
			active = false;
			lastTime = System.currentTimeMillis();
		}

		/**
		 * Each call makes a new detector; feedEvent drops events until one exists.
		 */
		public static void attach(Context context) {
			resetZoom();

			detector = null;
			detector = new ScaleGestureDetector(context, new ScaleListener());

		}

		static void clearGesture() {
			scaling = false;
			overzoomed = false;
			overshoot = 0f;
		}

		public static void feedEvent(MotionEvent event) {

			if (detector != null)
				detector.onTouchEvent(event);
		}

		final static float clamp(float x, float min, float max) {
			if (x > max) {
				return max;
			}
			if (x < min) {
				return min;
			}
			return x;
		}

		/**
		 * The goal is the zoom at pinch start times the span ratio, clamped to device limits: from
		 * 1.0, fingers moving from 200 to 300 px apart give 1.5. A pinch past the maximum sets
		 * scaling and its end marks overzoomed; in the next pinch, passing the maximum by more
		 * than 0.3 ends the gesture and calls MapController.animateIn. A next pinch that does not
		 * trigger this clears the mark.
		 */
		private static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

			float startZoom = 0;
			float startSpan = 0;
			

			 public boolean onScale(ScaleGestureDetector detector) {

				if (active) {
					
					float span = detector.getCurrentSpan();
					float ratio = span / startSpan;
					float newZoom = startZoom * ratio;
					
					zoomGoal = clamp(newZoom, DeviceTuning.getMinStep(), DeviceTuning.getMaxStep());

					if (!scaling && newZoom > zoomGoal) 
					{
						if (overzoomed)
						{
							overshoot = Math.abs(newZoom - zoomGoal);
							if ( overshoot > 0.3f)
							{
								clearGesture();
								active = false;								
								syncZoom();
								MapController.animateIn(CameraController.getZoom(),WeatherApp.activity());
								Logger.logError("OVERZOOM ACTION!!!");
							}
							
						}
						else
						{
							scaling = true;
						}
					}
				}
				
				return true;
			}
			 
			public boolean onScaleBegin(ScaleGestureDetector detector) { 
				overshoot = 0f;
				startSpan = detector.getCurrentSpan();
				// Starting from the goal rather than the current value lets a quick second pinch
				// continue from where the last one aimed.
				startZoom = zoomGoal;
				lastTime = System.currentTimeMillis();
				active = true;
				return true; 
			}
			
			public void onScaleEnd(ScaleGestureDetector detector) {

				startZoom = zoomGoal;
				active = false;
				
				if (scaling)
				{
					scaling = false;
					overzoomed = true;
				}
				else
				{
					if (overzoomed)
					{
						clearGesture();
					}
				}
			}
		}
	}

	/**
	 * Periodic camera update loop
	 * 
	 */
	static class UpdateThread extends Thread { 
		private boolean running;
		private static volatile UpdateThread instance;

		/**
		 * Sleeps 16 ms per pass, about 60 updates per second, stepping the camera before
		 * refreshing renderer data; an interrupt only cuts the sleep short.
		 */
		public void run() {

			while (running) {
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
				}
				resetAll();
				ScreenRenderer.data.refresh();
				
			}
		}

		

		public static void ensureRunning() {
		}
	
	}

}
