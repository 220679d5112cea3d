/*
 * Lets the user place up to six apps into fixed slots by dragging them out of a grid of installed
 * apps, then stores the placement and finishes with a result code. onCreate builds the six slots
 * from the saved results by their rank, fills the gaps with empty slots, and posts the grid
 * filling. Each AppSlot's touch listener turns a long press into a drag through the shared
 * dragSlot. On release it either writes the app into chosenApps or animates it back. The drag
 * fields (dragging, hoverIndex, dropIndex, the touch coordinates) live on the activity and are
 * shared by every slot's listener. Back and Up both end in saveAndFinish, and the controller's
 * refresh listener is set in onResume and cleared in onPause.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import common.log.ErrorLogger;

import app.config.refresh.ui.BaseActivity;
import app.config.refresh.activity.DragSlotTouchListener;
import app.config.refresh.activity.GridPopulator;
import app.config.refresh.activity.RefreshAction;
import app.config.refresh.activity.RequestMoreAppsClickListener;
import app.config.refresh.activity.ResumeAction;
import app.config.refresh.activity.TestPerformanceClickListener;
import app.config.refresh.animation.MoveAnimator;
import app.config.refresh.callbacks.AnimationCallback;
import app.config.refresh.callbacks.AppsRefreshListener;
import app.config.refresh.controller.MonsterController;
import app.config.refresh.controller.OverlayHelper;
import app.config.refresh.dao.AppPositionDao;
import app.results.AppResult;
import app.config.refresh.model.AppPosition;
import app.performance.PerformanceConfig;
import app.config.refresh.util.ActivityNavigator;
import app.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CustomScrollView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Acts as the controller's AppsRefreshListener, so refreshApps is invoked through the controller
 * while the activity is resumed.
 */
public class AppChooserActivity extends BaseActivity implements AppsRefreshListener {

    public GridLayout gridLayout;
    public List<AppResult> installedApps;
    /**
     * Replaced in onCreate by the saved results; saveAndFinish compares it with selectedSet to
     * decide whether anything changed.
     */
    public List<AppResult> selectedApps = new ArrayList<AppResult>();
    /**
     * Rebuilt from the slots on every saveAndFinish, so it never carries entries from an earlier
     * call.
     */
    public Set<AppResult> selectedSet = new HashSet<AppResult>();
    public Handler handler = new Handler();
    /**
     * Milliseconds a finger must stay down before a move starts a drag; also the upper bound for a
     * touch to count as a simple click.
     */
    private final int LONG_CLICK_DELAY = 250;
    /**
     * Raw screen coordinates of the last down event and of the latest move or up event, shared by
     * all slot listeners.
     */
    public float downX, downY, touchX, touchY;
    public long touchDuration, downTime;

    public boolean dragging = false;
    /**
     * Six slot views parallel to chosenApps, so slots[i] always shows chosenApps[i] after a drop.
     */
    public AppSlot[] slots;
    public int[] startLocation;
    public CustomScrollView scrollView;
    public AppSlot dragSlot;
    /**
     * -1 means no slot is hovered or picked up; both are reset to -1 at the end of every gesture.
     */
    public int hoverIndex = -1, dropIndex = -1;
    /**
     * Index 0 to 5 is the position that saveAndFinish writes to the database; a null entry is an
     * empty position.
     */
    public AppResult[] chosenApps;
    public MonsterController controller;
    /**
     * While true, a drag released over an empty slot is not dropped and the app is animated back
     * instead.
     */
    public boolean busy = false;
    /**
     * Reloads through the controller; onStop removes any pending post of it from handler so it
     * cannot run after the activity stops.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            AppChooserActivity.this.controller.reload();
        }
    };
    public OverlayHelper overlayHelper;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chooser);

        // Instantiate all respective view components
        ViewGroup container = findViewById(R.id.activity_app_chooser);
        // installedApps feeds the grid size, and selectedApps supplies the apps already placed
        // together with their rank.
        installedApps = PerformanceConfig.sortResults(this);
        selectedApps = PerformanceConfig.getResults(this);

        // Handle Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing action bar at this call is logged rather than thrown.
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            ErrorLogger.log("AppChooserActivity", e);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.app_chooser_title);

        chosenApps = new AppResult[6];

        slots = new AppSlot[6];

        // Instantiate the chosen apps
        int[] ids = {R.id.appEmpty1, R.id.appEmpty2, R.id.appEmpty3, R.id.appEmpty4,
                R.id.appEmpty5, R.id.appEmpty6};
        // Null results are skipped, and a rank outside 0 to 5 is ignored. If two apps share a
        // rank, the later one overwrites the earlier in both arrays.
        Iterator<AppResult> appIterator = selectedApps.iterator();
        while (appIterator.hasNext()) {
            AppResult chosenApp = appIterator.next();
            if (chosenApp == null) {
                continue;
            }
            // Only positions 0 to 5 are placed, each in the slot view of its own position.
            if (chosenApp.rank >= 0 && chosenApp.rank < chosenApps.length) {
                // Insert into chosenApps on defined index
                chosenApps[chosenApp.rank] = chosenApp;
                // Create new chosen slot
                slots[chosenApp.rank] = new AppSlot(chosenApp, ids[chosenApp.rank]);
            }
        }

        // Fills every slot that holds no chosen app with an empty slot, so no slot stays null.
        for (int i = 0; i < 6; i++) {
            if (slots[i] == null) slots[i] = new AppSlot(ids[i]);
        }

        // Initiate the scrollView
        scrollView = findViewById(R.id.app_chooser_scrollview);

        // Initiate the GridLayout
        gridLayout = findViewById(R.id.glApp_chooser);
        // With 10 installed apps, (10 + 1) / 4 gives 2 rows by integer division.
        final int COLUMNS = 4;
        int rows = (installedApps.size() + 1) / COLUMNS;
        gridLayout.setColumnCount(COLUMNS);
        gridLayout.setRowCount(rows);
        // Posting runs the populator later on the UI thread instead of during onCreate, when the
        // grid is not yet measured and getWidth() would be 0, which addAppView divides into cell
        // widths.
        gridLayout.post(new GridPopulator(this));

        // Instantiate the temporary slots used for animating and dragging
        AppSlot animationSlot = new AppSlot(R.id.tempViewAnimation);
        // The animation slot view only starts hidden; no reference to the object is kept.
        animationSlot.rootView.setVisibility(View.GONE);
        dragSlot = new AppSlot(R.id.tempView);
        dragSlot.state = SlotState.CHOSEN;
        dragSlot.rootView.setVisibility(View.GONE);


        // A view holds a single touch listener, so this replaces the one the AppSlot constructor
        // attached, and the drag view is driven by DragSlotTouchListener.
        dragSlot.rootView.setOnTouchListener(new DragSlotTouchListener(this));

        this.hoverIndex = -1;

        // Handle the request more apps button
        Button btRequestMoreApps = findViewById(R.id.btRequestMoreApps);
        btRequestMoreApps.setOnClickListener(new RequestMoreAppsClickListener(this));

        Button btTestPerformance = findViewById(R.id.testPerformance);
        btTestPerformance.setOnClickListener(new TestPerformanceClickListener(this));

        // The controller is created only after all views exist, and onResume relies on it being
        // non-null.
        controller = new MonsterController();
        controller.attach(container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the placement is saved with result 0 or 1 instead of the activity
        // closing without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndFinish(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the positions of the chosen apps and finishes
     * the activity with a result code
     *
     * @param killFullTestPending true to finish with the result code 2
     */
    public final void saveAndFinish(boolean killFullTestPending) {
        Intent resultIntent = new Intent();

        // Collect the apps placed in the slots into the selectedSet
        selectedSet.clear();
        // Apps are collected from the slot views rather than from chosenApps, and the set drops
        // duplicates.
        for (AppSlot singleSlot : slots) {
            if (singleSlot != null && singleSlot.app != null) {
                selectedSet.add(singleSlot.app);
            }
        }

        // Store the positions of the chosen apps in the database
        if (chosenApps != null) {
            AppPositionDao dao = SpeedTestDatabase.getInstance(this).appPositionDao();
            // Every stored position is deleted first and then one row is inserted per occupied
            // index, so the table mirrors chosenApps exactly. For example, apps at indexes 0 and 3
            // produce two rows with positions 0 and 3.
            dao.deleteAll();
            for (int i = 0; i < chosenApps.length; i++) {
                if (chosenApps[i] == null) {
                    continue;
                }
                AppPosition result = new AppPosition(chosenApps[i].info.appName, i);
                // One row per occupied index; the old rows were deleted above, so a removed app
                // does not come back.
                dao.insert(result);
            }
        }

        // Result codes: 2 when the caller asks to kill the pending full test, otherwise 0 if the
        // placed apps match the original selection and 1 if they differ.
        if (killFullTestPending) {
            setResult(2, resultIntent);
        } else {
            // Containment in both directions makes the check ignore order, so moving an app
            // between slots alone still yields 0.
            if (selectedApps.containsAll(selectedSet) && selectedSet.containsAll(selectedApps)) {
                // The user didn't update any of the apps
                setResult(0, resultIntent);
            } else {
                // The user changed their apps
                setResult(1, resultIntent);
            }
        }

        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        saveAndFinish(false);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both listeners stops the controller from calling back into a paused activity;
        // onResume sets the refresh listener again.
        if (this.controller != null) {
            this.controller.refreshListener = null;
            this.controller.setStatusListener(null);
        }
    }

    /**
     * Whenever entering the app, set the
     * controller activity to recognise it
     */
    @Override
    public void onResume() {
        super.onResume();
        this.controller.refreshListener = this;
        // The resume work is always stored as the controller's pending action and runs at once
        // only if the controller already reports ready.
        ResumeAction resumeAction = new ResumeAction(this);
        this.controller.pendingAction = resumeAction;
        if (this.controller.isReady) {
            resumeAction.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a queued reload so the controller is not reloaded while the activity is stopped,
        // and a visible controller message is hidden as well.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.reloadRunnable);
        }
        if (this.controller != null && this.controller.messageView != null
                && this.controller.messageView.getVisibility() == View.VISIBLE) {
            this.controller.hideMessage();
        }

    }

    @Override
    public void refreshApps() {
        // Follows the same pending-action pattern as onResume: stored first, executed immediately
        // only when the controller is ready.
        RefreshAction refreshAction = new RefreshAction(this);
        this.controller.pendingAction = refreshAction;
        if (this.controller.isReady) {
            refreshAction.execute();
        }
    }

    /**
     * Bounds are inclusive and in screen coordinates to match getRawX and getRawY. A view at (100,
     * 200) sized 50 by 60 accepts x from 100 to 150 and y from 200 to 260.
     */
    public final boolean isPointInView(View view, float touchX, float touchY) {
        int[] xy = ActivityNavigator.locationOnScreen(view);
        return touchX >= xy[0] && touchX <= xy[0] + view.getWidth() &&
                touchY >= xy[1] && touchY <= xy[1] + view.getHeight();
    }

    /**
     * Builds a choosable grid entry for the app and sizes it to a quarter of the grid width. For a
     * 1000 px wide grid the cell is 250 px wide and 250 px plus 15 dp tall, with a 15 dp top
     * margin.
     */
    public static void addAppView(AppChooserActivity outerActivity, AppResult app) {
        AppSlot tempSlot = outerActivity.new AppSlot(app);
        // Fill slot into grid
        outerActivity.gridLayout.addView(tempSlot.rootView);
        // The cast works because addView on a GridLayout gives the child GridLayout.LayoutParams.
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) tempSlot.rootView.getLayoutParams();
        params.width = outerActivity.gridLayout.getWidth() / 4;
        params.height = ActivityNavigator.dpToPx(outerActivity, 15) + params.width;
        params.topMargin = ActivityNavigator.dpToPx(outerActivity, 15);
        tempSlot.rootView.setLayoutParams(params);
        tempSlot.rootView.invalidate();
    }

    // Static method for finish
    public static void finishFrom(AppChooserActivity outerActivity, boolean killFullTestPending) {
        outerActivity.saveAndFinish(killFullTestPending);
    }

    /**
     * Wraps one app view together with its state. It is used for the six top slots, for the grid
     * entries and for the floating drag view.
     */
    public class AppSlot {
        public LayoutInflater inflater;
        public LinearLayout rootView;
        public ImageView iconBackground;
        public ImageView iconView;
        public TextView labelView;
        public AppResult app;

        /**
         * EMPTY slots ignore touches, CHOSEN marks one of the top slots or the drag view, and
         * CHOOSEABLE marks a grid entry.
         */
        public SlotState state = SlotState.EMPTY;
        public int iconPadding = 0;

        /**
         * Empty top slot: the app field is still null here, so bindApp shows the empty look.
         */
        public AppSlot(int slotID) {
            state = SlotState.EMPTY;
            rootView = findViewById(slotID);
            bindApp(app);
            attachTouchListener();
        }

        /**
         * Grid entry: the view is inflated without a parent and only becomes visible once
         * addAppView adds it to the grid.
         */
        public AppSlot(AppResult app) {
            state = SlotState.CHOOSEABLE;
            this.app = app;
            inflater = LayoutInflater.from(AppChooserActivity.this);
            rootView = (LinearLayout) inflater.inflate(R.layout.activity_app_chooser_single_app, null);
            bindApp(app);
            attachTouchListener();
        }

        public AppSlot(AppResult app, int slotID) {
            state = SlotState.CHOSEN;
            this.app = app;
            rootView = findViewById(slotID);
            bindApp(app);
            // Hide label text
            labelView.setVisibility(View.GONE);

            attachTouchListener();
        }

        /**
         * Views are looked up on every call, so the method works whatever rootView currently is. A
         * null app also forces the state to EMPTY, while a non-null app leaves the caller's state
         * unchanged.
         */
        public final void bindApp(AppResult app) {
            labelView = rootView.findViewById(R.id.tvName);
            iconView = rootView.findViewById(R.id.ivAppLogo);
            iconBackground = rootView.findViewById(R.id.ivAppLogoBackground);

            if (app == null) {
                state = SlotState.EMPTY;
                labelView.setVisibility(View.GONE);
                iconView.setImageResource(0);
                iconBackground.setImageResource(R.drawable.circle_transparent_white_border);
                // Empty slots pad the border ring by 5 dp; filled slots use no padding so the app
                // background fills the area.
                iconPadding = ActivityNavigator.dpToPx(AppChooserActivity.this, 5);
            } else {
                labelView.setText(app.info.appName);
                // The icon is resolved by name at runtime through ResourceUtils instead of by a
                // compiled resource id.
                iconView.setImageResource(ResourceUtils.getResourceId(app.info.getIconName(), Drawable.class, AppChooserActivity.this));
                iconBackground.setImageResource(R.drawable.button_app_not_chosen);
                iconPadding = 0;
            }

            if (app != null && !app.labelHidden) {
                labelView.setText(app.info.appName);
            }

            iconBackground.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }

        public final void attachTouchListener() {
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Empty slots do not react to touches
                    if (state == SlotState.EMPTY) {
                        // Returning false lets the touch reach other views, for example the scroll
                        // view.
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Make sure we are clicking an existing app
                            if (app == null) {
                                // Returning false on down means this gesture's later moves and
                                // release are not delivered to this listener.
                                return false;
                            }
                            dragging = false;
                            downTime = System.currentTimeMillis();
                            touchDuration = 0;

                            // Save the values at which we clicked
                            downX = event.getRawX();
                            downY = event.getRawY();

                            // Save the location
                            startLocation = ActivityNavigator.locationOnScreen(view);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            touchDuration = System.currentTimeMillis() - downTime;

                            // A drag begins only once, only while the finger is still inside the
                            // source view, and only after more than 250 ms since the down event.
                            if (!dragging && isPointInView(view, touchX, touchY) &&
                                    touchDuration > LONG_CLICK_DELAY) {
                                // Do not scroll the linear view while dragging takes place
                                hoverIndex = -1;
                                // Scrolling is disabled so moving the finger moves the drag view
                                // instead of the list; it is turned back on at every release.
                                scrollView.setEnableScrolling(false);

                                dragging = true;

                                // Move info details into the dragSlot
                                dragSlot.rootView.setVisibility(View.VISIBLE);
                                dragSlot.bindApp(app);
                                assignApp(dragSlot, app);

                                // Assign width and height to the dragSlot
                                dragSlot.rootView.getLayoutParams().width = rootView.getWidth();
                                dragSlot.rootView.getLayoutParams().height = rootView.getHeight();

                                // Instantiate event for dragSlot
                                float dragSlot_touchX = touchX - rootView.getWidth() / 2;
                                float dragSlot_touchY = touchY - rootView.getHeight() / 2;
                                // The drag view is positioned by feeding its own touch listener
                                // this synthetic down event.
                                MotionEvent dragSlotEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dragSlot_touchX, dragSlot_touchY, 0);
                                dragSlot.rootView.dispatchTouchEvent(dragSlotEvent);
                                // Set existing slot to invisible
                                if (state == SlotState.CHOOSEABLE) {
                                    // INVISIBLE keeps the entry's grid cell, so the layout does
                                    // not shift and a cancelled drag can show it again in place.
                                    rootView.setVisibility(View.INVISIBLE);
                                } else if (state == SlotState.CHOSEN) {
                                    // Finds the top slot under the finger to know which chosenApps
                                    // index to clear.
                                    for (int i = 0; i < slots.length; i++) {
                                        if (isPointInView(slots[i].rootView, touchX, touchY)) {
                                            dropIndex = i;
                                            break;
                                        }
                                    }
                                    // Remove the app from the chosen apps
                                    app = null;
                                    bindApp(app);
                                    // bindApp(null) switched the state to EMPTY. Restoring CHOSEN
                                    // keeps this listener handling the rest of the gesture, since
                                    // EMPTY slots return false.
                                    state = SlotState.CHOSEN;
                                    chosenApps[dropIndex] = null;
                                }
                            } else if (dragging) {
                                dragSlot.labelView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                                float dragSlot_touchX = touchX - rootView.getWidth() / 2;
                                float dragSlot_touchY = touchY - rootView.getHeight() / 2;
                                MotionEvent dragSlotEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dragSlot_touchX, dragSlot_touchY, 0);
                                dragSlot.rootView.dispatchTouchEvent(dragSlotEvent);

                                // See if the finger is hovering over a chosen slot
                                for (int i = 0; i < slots.length; i++) {
                                    if (slots[i] != null && isPointInView(slots[i].rootView, touchX, touchY)) {
                                        hoverIndex = i;
                                    } else if (hoverIndex == i) {
                                        hoverIndex = -1;
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            touchX = event.getRawX();
                            touchY = event.getRawY();

                            touchDuration = System.currentTimeMillis() - downTime;

                            // A release within the source view, less than 100 px from the down
                            // point on each axis and under 250 ms counts as a click and changes
                            // nothing, though the end-of-drag reset below still runs.
                            if (isPointInView(view, touchX, touchY) && Math.abs(touchX - downX) < 100 &&
                                    Math.abs(touchY - downY) < 100 && touchDuration < LONG_CLICK_DELAY) {
                                // A simple click does nothing

                            } else if (dragging) {
                                // Drop into the hovered slot if it is empty
                                // and nothing is busy
                                if (hoverIndex != -1 && chosenApps[hoverIndex] == null && !busy) {
                                    chosenApps[hoverIndex] = dragSlot.app;
                                    slots[hoverIndex].bindApp(chosenApps[hoverIndex]);
                                    assignApp(slots[hoverIndex], dragSlot.app);
                                    dragSlot.rootView.setVisibility(View.GONE);
                                    dragSlot.bindApp(null);
                                    // The drag view is hidden and cleared so it holds no app until
                                    // the next drag starts.
                                    assignApp(dragSlot, null);


                                    if (state == SlotState.CHOOSEABLE) {
                                        // A grid entry that was dropped leaves the grid; its app
                                        // now lives only in the top slot.
                                        outerActivity().gridLayout.removeView(rootView);
                                        state = SlotState.CHOSEN;
                                    } else if (state == SlotState.CHOSEN) {
                                        if (outerActivity().chosenApps[outerActivity().hoverIndex] != app) {
                                            // The chosen apps slot moved somewhere else
                                            if (outerActivity().chosenApps[outerActivity().hoverIndex] == null) {
                                                // Set this to be empty
                                                app = null;
                                            }
                                        }
                                    }
                                } else {
                                    // Return to its starting location as
                                    // invisible and disappearing
                                    MoveAnimator moveAnimator = new MoveAnimator(AppChooserActivity.this);
                                    // For a grid entry the drag view flies back to its start
                                    // location within 100 ms, after which the hidden entry is
                                    // shown again.
                                    if (state == SlotState.CHOOSEABLE) {
                                        moveAnimator.moveTo(dragSlot.rootView,
                                                outerActivity().startLocation[0],
                                                outerActivity().startLocation[1],
                                                0,
                                                100,
                                                new AnimationCallback() {
                                                    @Override
                                                    public void onAnimationEnd() {
                                                        rootView.setVisibility(View.VISIBLE);
                                                        dragSlot.rootView.setVisibility(View.GONE);
                                                    }
                                                },
                                                new AccelerateInterpolator());
                                    } else if (state == SlotState.CHOSEN) {
                                        AppChooserActivity outerActivity = outerActivity();
                                        // An app dragged out of a top slot goes back to the grid.
                                        // This happens only when the grid has at least one child,
                                        // which the target position is computed from.
                                        int numberOfViews = outerActivity.gridLayout.getChildCount();

                                        if (numberOfViews > 0) {
                                            int lastGridIndex = numberOfViews - 1;
                                            // Get the last existing view and add it back to the grid layout
                                            View lastView = AppChooserActivity.this.gridLayout.getChildAt(lastGridIndex);
                                            int[] lastViewLocation = ActivityNavigator.locationOnScreen(lastView);
                                            ViewGroup.LayoutParams lParams = lastView.getLayoutParams();
                                            dragSlot.rootView.getLayoutParams().width = lParams.width;
                                            dragSlot.rootView.getLayoutParams().height = lParams.height;
                                            // Locates the cell after the last child. With 8
                                            // children the last index is 7, and (7 + 1) % 4 == 0
                                            // starts a new row, so x moves back three widths and y
                                            // moves down one height. With 6 children, x moves one
                                            // width right on the same row.
                                            boolean isNewRow = (lastGridIndex + 1) % gridLayout.getColumnCount() == 0;
                                            int lastViewLocation_x = lastViewLocation[0];
                                            int lastViewLocation_y = lastViewLocation[1] + (isNewRow ? lParams.height : 0);
                                            lastViewLocation_x += isNewRow ? -lParams.width * 3 : lParams.width;
                                            // Lifts the target by 20 dp before the drag view is
                                            // flown there.
                                            lastViewLocation_y -= ActivityNavigator.dpToPx(AppChooserActivity.this, 20);
                                            moveAnimator.moveTo(dragSlot.rootView,
                                                    lastViewLocation_x,
                                                    lastViewLocation_y,
                                                    0,
                                                    100,
                                                    new AnimationCallback() {
                                                        @Override
                                                        public void onAnimationEnd() {
                                                            // Create new slot in the end
                                                            addAppView(outerActivity(), dragSlot.app);
                                                            dragSlot.rootView.setVisibility(View.GONE);
                                                            dragSlot.bindApp(null);
                                                            assignApp(dragSlot, null);
                                                            app = null;
                                                        }
                                                    },
                                                    new AccelerateInterpolator());
                                        }
                                    }
                                }
                            }
                            // End dragging
                            dragSlot.labelView.setBackgroundResource(0);
                            scrollView.setEnableScrolling(true);
                            dragging = false;
                            hoverIndex = -1;
                            dropIndex = -1;
                            break;
                    }
                    // All events on non-empty slots are consumed so the gesture keeps coming to
                    // this listener.
                    return true;
                }
            });
        }

        /**
         * Always marks the target CHOSEN, even when clearing it with a null app, so the drag view
         * never becomes EMPTY.
         */
        public static void assignApp(AppSlot targetSlot, AppResult sourceApp) {
            targetSlot.state = SlotState.CHOSEN;
            targetSlot.app = sourceApp;
        }

        // Reference to the outer activity
        final AppChooserActivity outerActivity() {
            return AppChooserActivity.this;
        }
    }

    /**
     * Decides whether a slot reacts to touches and what happens to its source view when a drag
     * starts or ends.
     */
    public enum SlotState {
        CHOOSEABLE, CHOSEN, EMPTY
    }
}
