package app.ui.handlers;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import java.util.Random;

import animations.ViewAnimator;
import logging.Logger2;
import model.AppItem;
import ui.Analytics;
import ui.AppUtils;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

/**
 * Mode 0 runs drag and drop of app slots for an ChoiceSlot; any other mode handles taps on a
 * ListPopupWindow (it dismisses the popup).
 */
public final class AppChooserTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object owner;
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
                ChoiceSlot slot = (ChoiceSlot) this.owner;
                // Empty slots ignore touches, so no gesture ever starts from them.
                if (((SlotState) slot.scheduler) == SlotState.EMPTY) {
                    return false;
                }
                int action = motionEvent.getAction();
                AppChooserActivity appChooserActivity = (AppChooserActivity) slot.random;
                // On down, records the start time, position and screen origin that later moves and
                // the up event compare against.
                if (action == 0) {
                    if (((AppItem) slot.listeners) != null) {
                        AppItem[] appItemArr = appChooserActivity.selectedApps;
                        if (appItemArr != null) {
                            int i = 0;
                            for (AppItem appItem : appItemArr) {
                                if (appItem != null && appItem.selected) {
                                    i++;
                                }
                            }
                            // A chosen slot holding the only selected app is not dragged
                            if (i == 1 && ((SlotState) slot.scheduler) == SlotState.CHOSEN) {
                                return false;
                            }
                        }
                        appChooserActivity.isDragging = false;
                        appChooserActivity.touchDownTime = System.currentTimeMillis();
                        appChooserActivity.lastTouchTime = 0L;
                        appChooserActivity.startX = motionEvent.getRawX();
                        appChooserActivity.startY = motionEvent.getRawY();
                        Random random = AppUtils.random;
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        appChooserActivity.viewLocation = location;
                        return true;
                    }
                    z = false;
                } else if (action == 1) {
                    View view3 = (View) appChooserActivity.removeZone.registrationStatus;
                    if (view3 == null) {
                        Logger2.error("AppChooserActivity", "Dragging view is null on touch up event");
                    } else {
                        appChooserActivity.dragX = motionEvent.getRawX();
                        appChooserActivity.dragY = motionEvent.getRawY();
                        appChooserActivity.lastTouchTime = System.currentTimeMillis() - appChooserActivity.touchDownTime;
                        float f = appChooserActivity.dragX;
                        float f2 = appChooserActivity.dragY;
                        // A release that moved under 100 px, took under 250 ms and stayed inside
                        // the view counts as a tap, not a drop. Nothing is moved unless a drag was
                        // started.
                        if ((!AppChooserActivity.isInsideView(view, f, f2) || !(Math.abs(f - appChooserActivity.startX) < 100.0f) || !(Math.abs(f2 - appChooserActivity.startY) < 100.0f) || appChooserActivity.lastTouchTime >= 250) && appChooserActivity.isDragging) {
                            int i2 = appChooserActivity.draggedIndex;
                            // hoverIndex is -1 when the finger is over no slot, and a filled slot
                            // does not accept a drop; both cases animate the view back.
                            if (i2 != -1 && appChooserActivity.selectedApps[i2] == null) {
                                // Dropped on an empty slot
                                AppItem droppedItem = (AppItem) appChooserActivity.removeZone.listeners;
                                appChooserActivity.selectedApps[i2] = droppedItem;
                                appChooserActivity.choices[i2].bindView(droppedItem);
                                ChoiceSlot targetSlot = appChooserActivity.choices[appChooserActivity.draggedIndex];
                                targetSlot.scheduler = SlotState.CHOSEN;
                                targetSlot.listeners = (AppItem) appChooserActivity.removeZone.listeners;
                                view3.setVisibility(8);
                                appChooserActivity.removeZone.bindView(null);
                                SlotState slotState = (SlotState) slot.scheduler;
                                if (slotState == SlotState.CHOOSEABLE) {
                                    appChooserActivity.grid.removeView((View) slot.registrationStatus);
                                    slot.scheduler = SlotState.CHOSEN;
                                    AppItem appItem2 = (AppItem) slot.listeners;
                                    if (appItem2 != null) {
                                        appItem2.selected = true;
                                        Analytics.INSTANCE.trackEvent("app_chooser_activity", "chosen_application", appItem2.performance.name);
                                    }
                                } else if (slotState == SlotState.CHOSEN) {
                                    AppItem filledItem = appChooserActivity.selectedApps[appChooserActivity.draggedIndex];
                                    if (filledItem != ((AppItem) slot.listeners) && filledItem == null) {
                                        slot.listeners = null;
                                    }
                                }
                                // Clears the drag slot so the next drag starts with no item.
                                appChooserActivity.removeZone.scheduler = SlotState.CHOSEN;
                                appChooserActivity.removeZone.listeners = null;
                            } else {
                                ViewAnimator animator = new ViewAnimator(appChooserActivity);
                                // A chosen app dragged out goes back to the grid: the view flies
                                // to the cell after the last child.
                                if (((SlotState) slot.scheduler) == SlotState.CHOSEN) {
                                    Analytics.INSTANCE.trackEvent("app_chooser_activity", "removed_application", ((AppItem) appChooserActivity.removeZone.listeners).performance.name);
                                    int childCount = appChooserActivity.grid.getChildCount();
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
                                        int offsetX = z2 ? -(width * 3) : width;
                                        // Both cases lift the target by 20 dp.
                                        int offsetY = (z2 ? layoutParams.height : 0) - AppUtils.dpToPx(appChooserActivity, 20);
                                        animator.moveTo(view3, locationOnScreen[0] + offsetX, locationOnScreen[1] + offsetY, 0, 100, () -> {
                                            // Landed: the app gets its grid cell back and the
                                            // dragged copy is cleared.
                                            AppChooserActivity.addChoiceView(appChooserActivity, (AppItem) appChooserActivity.removeZone.listeners);
                                            view3.setVisibility(8);
                                            appChooserActivity.removeZone.bindView(null);
                                            appChooserActivity.removeZone.scheduler = SlotState.CHOSEN;
                                            appChooserActivity.removeZone.listeners = null;
                                            slot.listeners = null;
                                        }, new AccelerateInterpolator());
                                    }
                                } else {
                                    int[] originPosition = appChooserActivity.viewLocation;
                                    animator.moveTo(view3, originPosition[0], originPosition[1], 0, 100, () -> {
                                        // Back at its cell: the cell shows again and the dragged
                                        // copy is cleared.
                                        view3.setVisibility(8);
                                        ((View) slot.registrationStatus).setVisibility(0);
                                        appChooserActivity.removeZone.bindView(null);
                                        appChooserActivity.removeZone.scheduler = SlotState.CHOSEN;
                                        appChooserActivity.removeZone.listeners = null;
                                    }, new AccelerateInterpolator());
                                }
                            }
                        }
                        // The hint shows while any slot is filled and is hidden when all are
                        // empty.
                        AppItem[] appItemArr2 = appChooserActivity.selectedApps;
                        boolean z3 = false;
                        if (appItemArr2 != null) {
                            for (AppItem appItem3 : appItemArr2) {
                                if (appItem3 != null) {
                                    appChooserActivity.doneButton.setVisibility(0);
                                    z3 = true;
                                    break;
                                }
                            }
                        }
                        if (!z3) {
                            appChooserActivity.doneButton.setVisibility(8);
                        }
                        ((TextView) appChooserActivity.removeZone.viewCache).setBackgroundResource(0);
                        // Scrolling, drag flags and indexes are reset on every up event, whether
                        // or not a drop happened.
                        appChooserActivity.scrollView.setEnableScrolling(true);
                        appChooserActivity.isDragging = false;
                        appChooserActivity.draggedIndex = -1;
                        appChooserActivity.dropIndex = -1;
                    }
                    z = true;
                } else {
                    // Events other than down, up and move are consumed with no change.
                    if (action != 2) {
                        return true;
                    }
                    View view4 = (View) appChooserActivity.removeZone.registrationStatus;
                    if (view4 == null) {
                        Logger2.error("AppChooserActivity", "Dragging view is null on move event");
                    } else {
                        appChooserActivity.dragX = motionEvent.getRawX();
                        appChooserActivity.dragY = motionEvent.getRawY();
                        appChooserActivity.lastTouchTime = System.currentTimeMillis() - appChooserActivity.touchDownTime;
                        // A drag starts only after the finger has been held inside the view for
                        // more than 250 ms.
                        if (!appChooserActivity.isDragging && AppChooserActivity.isInsideView(view, appChooserActivity.dragX, appChooserActivity.dragY) && appChooserActivity.lastTouchTime > 250) {
                            // Long press inside the view starts the drag
                            appChooserActivity.draggedIndex = -1;
                            appChooserActivity.scrollView.setEnableScrolling(false);
                            appChooserActivity.isDragging = true;
                            view4.setVisibility(0);
                            appChooserActivity.removeZone.bindView((AppItem) slot.listeners);
                            ChoiceSlot slot5 = appChooserActivity.removeZone;
                            AppItem appItem4 = (AppItem) slot.listeners;
                            slot5.scheduler = SlotState.CHOSEN;
                            slot5.listeners = appItem4;
                            view4.getLayoutParams().width = ((View) slot.registrationStatus).getWidth();
                            view4.getLayoutParams().height = ((View) slot.registrationStatus).getHeight();
                            // A synthetic down event puts the floating view at the finger, shifted
                            // by half the slot size.
                            view4.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.dragX - ((View) slot.registrationStatus).getWidth() / 2, appChooserActivity.dragY - ((View) slot.registrationStatus).getHeight() / 2, 0));
                            SlotState slotState = (SlotState) slot.scheduler;
                            if (slotState == SlotState.CHOOSEABLE) {
                                ((View) slot.registrationStatus).setVisibility(4);
                            } else if (slotState == SlotState.CHOSEN) {
                                // For a chosen slot, the slot under the finger becomes dropIndex
                                // and its entry in selectedApps is cleared. If no slot matches, the
                                // previous dropIndex is used; it is -1 after a finished gesture.
                                for (int i5 = 0; i5 < appChooserActivity.choices.length; i5++) {
                                    if (AppChooserActivity.isInsideView((View) appChooserActivity.choices[i5].registrationStatus, appChooserActivity.dragX, appChooserActivity.dragY)) {
                                        appChooserActivity.dropIndex = i5;
                                        break;
                                    }
                                }
                                slot.listeners = null;
                                slot.bindView(null);
                                slot.scheduler = SlotState.CHOSEN;
                                appChooserActivity.selectedApps[appChooserActivity.dropIndex] = null;
                            }
                        } else if (appChooserActivity.isDragging) {
                            ((TextView) appChooserActivity.removeZone.viewCache).setBackgroundResource(R.drawable.round_corner_rect_holo_blue);
                            view4.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, 0, appChooserActivity.dragX - ((View) slot.registrationStatus).getWidth() / 2, appChooserActivity.dragY - ((View) slot.registrationStatus).getHeight() / 2, 0));
                            // Only the last slot under the finger is kept as hoverIndex; leaving
                            // that slot resets it to -1.
                            for (int i4 = 0; i4 < appChooserActivity.choices.length; i4++) {
                                ChoiceSlot slot4 = appChooserActivity.choices[i4];
                                if (slot4 != null && AppChooserActivity.isInsideView((View) slot4.registrationStatus, appChooserActivity.dragX, appChooserActivity.dragY)) {
                                    appChooserActivity.draggedIndex = i4;
                                } else if (appChooserActivity.draggedIndex == i4) {
                                    appChooserActivity.draggedIndex = -1;
                                }
                            }
                        }
                    }
                    z = true;
                }
                return z;
            default:
                int action2 = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                ListPopupWindow dropDownPopup = (ListPopupWindow) this.owner;
                if (action2 == 0) {
                    ListPopupWindow popupWindow = dropDownPopup;
                    // A tap inside a showing popup dismisses it after 250 ms, and lifting the
                    // finger before then cancels this.
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < dropDownPopup.getWidth() && y >= 0 && y < dropDownPopup.getHeight()) {
                        view.postDelayed(dismissRunnable, 250L);
                        return false;
                    }
                }
                if (action2 == 1) {
                    view.removeCallbacks(dismissRunnable);
                }
                return false;
        }
    }
}
