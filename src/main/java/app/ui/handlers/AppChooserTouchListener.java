/*
 * Touch handling for two kinds of owner, picked by mode. In mode 0 the owner is an AppController
 * slot whose random field holds the AppChooserActivity. The listener runs a press, move and
 * release sequence whose state lives in the activity's fields: dragging, downTime, elapsed,
 * downX/downY, rawX/rawY, hoverIndex, dropIndex and originPosition. The activity's dragSlot is a
 * floating controller whose view stands in for the dragged app. A drag starts only on a move more
 * than 250 ms into the press, inside the view. A release then drops the app into an empty choice
 * slot, sends it back to the grid, or returns it to its starting cell.
 */
package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import java.util.Random;

import animations.ViewAnimator;
import logging.Logger;
import model.AppItem;
import ui.Analytics;
import ui.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * Mode 0 runs drag and drop of app slots for an AppController; any other mode handles taps on a
 * ListPopupWindow (it dismisses the popup).
 */
public final class AppChooserTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object owner;
    /**
     * Built once per listener, so postDelayed and removeCallbacks get the same Runnable instance;
     * removeCallbacks matches by identity.
     */
    public final Runnable dismissRunnable;

    public AppChooserTouchListener(Object obj, int i) {
        this.mode = i;
        this.owner = obj;
        this.dismissRunnable = () -> ((ListPopupWindow) this.owner).dismiss();
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean z;
        switch (this.mode) {
            case 0:
                AppController appController = (AppController) this.owner;
                // Returning false leaves the event unconsumed, so EMPTY slots never take part in
                // dragging.
                if (((SlotState) appController.scheduler) == SlotState.EMPTY) {
                    return false;
                }
                int action = motionEvent.getAction();
                // The controller's random field holds the activity this slot belongs to.
                AppChooserActivity appChooserActivity = (AppChooserActivity) appController.random;
                if (action == 0) {
                    // A slot with no app bound falls through to return false and does not track
                    // the gesture.
                    if (((AppItem) appController.listeners) != null) {
                        AppItem[] appItemArr = appChooserActivity.selectedApps;
                        if (appItemArr != null) {
                            // Counts the selected apps; when selectedApps is null, the
                            // single-selection check below is skipped.
                            int i = 0;
                            for (AppItem appItem : appItemArr) {
                                if (appItem != null && appItem.selected) {
                                    i++;
                                }
                            }
                            // A chosen slot holding the only selected app is not dragged
                            if (i == 1 && ((SlotState) appController.scheduler) == SlotState.CHOSEN) {
                                return false;
                            }
                        }
                        // Resets the press state. The drag itself starts later, in the move
                        // branch, once the press has lasted over 250 ms.
                        appChooserActivity.dragging = false;
                        appChooserActivity.downTime = System.currentTimeMillis();
                        appChooserActivity.elapsed = 0L;
                        appChooserActivity.downX = motionEvent.getRawX();
                        appChooserActivity.downY = motionEvent.getRawY();
                        Random random = AppUtils.random;
                        int[] location = new int[2];
                        // The slot's screen position is kept so a grid app released without a
                        // valid target can be animated back to it.
                        view.getLocationOnScreen(location);
                        appChooserActivity.originPosition = location;
                        // Consuming the press is what lets later move and release events of this
                        // gesture reach this listener.
                        return true;
                    }
                    z = false;
                } else if (action == 1) {
                    // dragSlot.registrationStatus is the floating view; when it is null the
                    // release is only logged, and the cleanup below is skipped too.
                    View view3 = (View) appChooserActivity.dragSlot.registrationStatus;
                    if (view3 == null) {
                        Logger.error("AppChooserActivity", "Dragging view is null on touch up event");
                    } else {
                        appChooserActivity.rawX = motionEvent.getRawX();
                        appChooserActivity.rawY = motionEvent.getRawY();
                        appChooserActivity.elapsed = System.currentTimeMillis() - appChooserActivity.downTime;
                        float f = appChooserActivity.rawX;
                        float f2 = appChooserActivity.rawY;
                        // A release counts as a tap when it is inside the view, within 100 px of
                        // the press on both axes and under 250 ms; otherwise, while dragging, it
                        // is a drop. Dragging only turns on after 250 ms, so any release that ends
                        // a drag already meets the elapsed test.
                        if ((!AppChooserActivity.isInside(view, f, f2) || !(Math.abs(f - appChooserActivity.downX) < 100.0f) || !(Math.abs(f2 - appChooserActivity.downY) < 100.0f) || appChooserActivity.elapsed >= 250) && appChooserActivity.dragging) {
                            int i2 = appChooserActivity.hoverIndex;
                            // hoverIndex -1 means the finger is over no slot, and a slot that
                            // already holds an app cannot take the drop; both cases take the
                            // return animation in the else branch.
                            if (i2 != -1 && appChooserActivity.selectedApps[i2] == null) {
                                // Dropped on an empty slot
                                AppItem droppedItem = (AppItem) appChooserActivity.dragSlot.listeners;
                                appChooserActivity.selectedApps[i2] = droppedItem;
                                appChooserActivity.choices[i2].bindView(droppedItem);
                                // hoverIndex still equals i2 here, so targetSlot is the slot that
                                // just received the app.
                                AppController targetSlot = appChooserActivity.choices[appChooserActivity.hoverIndex];
                                targetSlot.scheduler = SlotState.CHOSEN;
                                targetSlot.listeners = (AppItem) appChooserActivity.dragSlot.listeners;
                                view3.setVisibility(View.GONE);
                                appChooserActivity.dragSlot.bindView(null);
                                SlotState slotState = (SlotState) appController.scheduler;
                                // A drag from the grid (CHOOSEABLE) removes the source cell from
                                // the grid and marks its app selected. A drag between chosen slots
                                // keeps the source controller, which the move branch already
                                // emptied.
                                if (slotState == SlotState.CHOOSEABLE) {
                                    appChooserActivity.grid.removeView((View) appController.registrationStatus);
                                    appController.scheduler = SlotState.CHOSEN;
                                    AppItem appItem2 = (AppItem) appController.listeners;
                                    if (appItem2 != null) {
                                        appItem2.selected = true;
                                        Analytics.INSTANCE.trackEvent("app_chooser_activity", "chosen_application", appItem2.performance.name);
                                    }
                                } else if (slotState == SlotState.CHOSEN) {
                                    AppItem filledItem = appChooserActivity.selectedApps[appChooserActivity.hoverIndex];
                                    if (filledItem != ((AppItem) appController.listeners) && filledItem == null) {
                                        appController.listeners = null;
                                    }
                                }
                                // The floating slot is reset to CHOSEN with no app, ready for the
                                // next drag.
                                appChooserActivity.dragSlot.scheduler = SlotState.CHOSEN;
                                appChooserActivity.dragSlot.listeners = null;
                            } else {
                                ViewAnimator animator = new ViewAnimator(appChooserActivity);
                                // A chosen app dropped without a target is removed from the
                                // selection and flies to the next grid cell; a grid app flies back
                                // to its own cell.
                                if (((SlotState) appController.scheduler) == SlotState.CHOSEN) {
                                    Analytics.INSTANCE.trackEvent("app_chooser_activity", "removed_application", ((AppItem) appChooserActivity.dragSlot.listeners).performance.name);
                                    int childCount = appChooserActivity.grid.getChildCount();
                                    // The target position comes from the last grid child, so this
                                    // animation needs at least one child in the grid.
                                    if (childCount > 0) {
                                        View childAt = appChooserActivity.grid.getChildAt(childCount - 1);
                                        int[] locationOnScreen = new int[2];
                                        childAt.getLocationOnScreen(locationOnScreen);
                                        ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                                        view3.getLayoutParams().width = layoutParams.width;
                                        view3.getLayoutParams().height = layoutParams.height;
                                        // The returning app starts a new grid row
                                        boolean z2 = childCount % appChooserActivity.grid.getColumnCount() == 0;
                                        int width = layoutParams.width;
                                        // Offsets are taken from the last child. When the child
                                        // count fills whole rows, the target is three widths left
                                        // and one height down; otherwise it is one width right.
                                        // Example: 4 columns, 8 children and 100 px cells give z2
                                        // true, so the target is x - 300 and y + height - 20dp.
                                        int offsetX = z2 ? -(width * 3) : width;
                                        int offsetY = (z2 ? layoutParams.height : 0) - AppUtils.dpToPx(appChooserActivity, 20);
                                        animator.moveTo(view3, locationOnScreen[0] + offsetX, locationOnScreen[1] + offsetY, 0, 100, () -> {
                                            // Landed: the app gets its grid cell back and the
                                            // dragged copy is cleared.
                                            AppChooserActivity.addApp(appChooserActivity, (AppItem) appChooserActivity.dragSlot.listeners);
                                            view3.setVisibility(View.GONE);
                                            appChooserActivity.dragSlot.bindView(null);
                                            appChooserActivity.dragSlot.scheduler = SlotState.CHOSEN;
                                            appChooserActivity.dragSlot.listeners = null;
                                            // The source controller drops its app so the emptied
                                            // slot no longer refers to it.
                                            appController.listeners = null;
                                        }, new AccelerateInterpolator());
                                    }
                                } else {
                                    // originPosition was saved on the press, so the copy returns
                                    // to where the cell started.
                                    int[] originPosition = appChooserActivity.originPosition;
                                    animator.moveTo(view3, originPosition[0], originPosition[1], 0, 100, () -> {
                                        // Back at its cell: the cell shows again and the dragged
                                        // copy is cleared.
                                        view3.setVisibility(View.GONE);
                                        ((View) appController.registrationStatus).setVisibility(View.VISIBLE);
                                        appChooserActivity.dragSlot.bindView(null);
                                        appChooserActivity.dragSlot.scheduler = SlotState.CHOSEN;
                                        appChooserActivity.dragSlot.listeners = null;
                                    }, new AccelerateInterpolator());
                                }
                            }
                        }
                        // After every release the done button shows only if at least one choice
                        // slot holds an app.
                        AppItem[] appItemArr2 = appChooserActivity.selectedApps;
                        boolean z3 = false;
                        if (appItemArr2 != null) {
                            for (AppItem appItem3 : appItemArr2) {
                                if (appItem3 != null) {
                                    appChooserActivity.doneButton.setVisibility(View.VISIBLE);
                                    z3 = true;
                                    break;
                                }
                            }
                        }
                        if (!z3) {
                            appChooserActivity.doneButton.setVisibility(View.GONE);
                        }
                        ((TextView) appChooserActivity.dragSlot.viewCache).setBackgroundResource(0);
                        // Scrolling, turned off when the drag began, is turned back on, and both
                        // indices go back to -1 (no slot).
                        appChooserActivity.scrollView.setEnableScrolling(true);
                        appChooserActivity.dragging = false;
                        appChooserActivity.hoverIndex = -1;
                        appChooserActivity.dropIndex = -1;
                    }
                    z = true;
                } else {
                    // Actions other than 0, 1 and 2 are consumed without changing any state.
                    if (action != 2) {
                        return true;
                    }
                    View view4 = (View) appChooserActivity.dragSlot.registrationStatus;
                    if (view4 == null) {
                        Logger.error("AppChooserActivity", "Dragging view is null on move event");
                    } else {
                        appChooserActivity.rawX = motionEvent.getRawX();
                        appChooserActivity.rawY = motionEvent.getRawY();
                        appChooserActivity.elapsed = System.currentTimeMillis() - appChooserActivity.downTime;
                        if (!appChooserActivity.dragging && AppChooserActivity.isInside(view, appChooserActivity.rawX, appChooserActivity.rawY) && appChooserActivity.elapsed > 250) {
                            // Long press inside the view starts the drag
                            appChooserActivity.hoverIndex = -1;
                            // Scrolling stays off for the whole drag; the release branch turns it
                            // back on.
                            appChooserActivity.scrollView.setEnableScrolling(false);
                            appChooserActivity.dragging = true;
                            view4.setVisibility(View.VISIBLE);
                            appChooserActivity.dragSlot.bindView((AppItem) appController.listeners);
                            AppController appController5 = appChooserActivity.dragSlot;
                            AppItem appItem4 = (AppItem) appController.listeners;
                            appController5.scheduler = SlotState.CHOSEN;
                            appController5.listeners = appItem4;
                            // The floating copy takes the size of the source cell.
                            view4.getLayoutParams().width = ((View) appController.registrationStatus).getWidth();
                            view4.getLayoutParams().height = ((View) appController.registrationStatus).getHeight();
                            // A synthetic action-0 event is dispatched to the floating view at the
                            // finger position less half the cell width and height.
                            view4.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.rawX - ((View) appController.registrationStatus).getWidth() / 2, appChooserActivity.rawY - ((View) appController.registrationStatus).getHeight() / 2, 0));
                            SlotState slotState = (SlotState) appController.scheduler;
                            // INVISIBLE hides the grid cell but keeps its space in the layout
                            // while its copy is dragged.
                            if (slotState == SlotState.CHOOSEABLE) {
                                ((View) appController.registrationStatus).setVisibility(View.INVISIBLE);
                            } else if (slotState == SlotState.CHOSEN) {
                                // For a chosen slot, dropIndex becomes the first choice slot under
                                // the finger. That slot's selectedApps entry is then cleared, so
                                // the app belongs to no slot while it is dragged.
                                for (int i5 = 0; i5 < appChooserActivity.choices.length; i5++) {
                                    if (AppChooserActivity.isInside((View) appChooserActivity.choices[i5].registrationStatus, appChooserActivity.rawX, appChooserActivity.rawY)) {
                                        appChooserActivity.dropIndex = i5;
                                        break;
                                    }
                                }
                                appController.listeners = null;
                                appController.bindView(null);
                                appController.scheduler = SlotState.CHOSEN;
                                appChooserActivity.selectedApps[appChooserActivity.dropIndex] = null;
                            }
                        } else if (appChooserActivity.dragging) {
                            ((TextView) appChooserActivity.dragSlot.viewCache).setBackgroundResource(R.drawable.round_corner_rect_holo_blue);
                            // While dragging, each move sends the finger position to the floating
                            // view again, with the same half-cell offset.
                            view4.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.rawX - ((View) appController.registrationStatus).getWidth() / 2, appChooserActivity.rawY - ((View) appController.registrationStatus).getHeight() / 2, 0));
                            // hoverIndex ends as the last slot under the finger; a slot the finger
                            // has left is cleared to -1 only if it was the current hover.
                            for (int i4 = 0; i4 < appChooserActivity.choices.length; i4++) {
                                AppController appController4 = appChooserActivity.choices[i4];
                                if (appController4 != null && AppChooserActivity.isInside((View) appController4.registrationStatus, appChooserActivity.rawX, appChooserActivity.rawY)) {
                                    appChooserActivity.hoverIndex = i4;
                                } else if (appChooserActivity.hoverIndex == i4) {
                                    appChooserActivity.hoverIndex = -1;
                                }
                            }
                        }
                    }
                    z = true;
                }
                return z;
            default:
                int action2 = motionEvent.getAction();
                // Coordinates are relative to the view, so the bounds test below compares them
                // against the popup's width and height starting from 0.
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                ListPopupWindow dropDownPopup = (ListPopupWindow) this.owner;
                if (action2 == 0) {
                    ListPopupWindow popupWindow = dropDownPopup;
                    // A press outside that box, or while the popup is hidden or null, schedules
                    // nothing.
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < dropDownPopup.getWidth() && y >= 0 && y < dropDownPopup.getHeight()) {
                        view.postDelayed(dismissRunnable, 250L);
                        return false;
                    }
                }
                if (action2 == 1) {
                    // Any release cancels a pending dismissal, so only a press held for 250 ms or
                    // more closes the popup.
                    view.removeCallbacks(dismissRunnable);
                }
                // Returning false in every case leaves the event to the view's own handling.
                return false;
        }
    }
}
