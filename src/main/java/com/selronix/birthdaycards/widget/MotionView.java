/*
 * Holds the card's elements in a list whose order is the drawing order, with the last element on
 * top, and turns touches into selection, dragging, pinch scaling and rotation of the selected
 * element. Gesture state such as the last pointer position, span, angle, down point and moved flag
 * lives in fields that carry across one gesture's events. Selection changes go out through
 * MotionViewCallback. The element of type 0 is drawn and exported as the background but is never
 * selected or hit. createBitmap renders the same list off screen, cropped to that element.
 */
package com.selronix.birthdaycards.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selronix.birthdaycards.widget.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The card's canvas: a frame and, above it, photos, stickers and texts that the user selects with a
 * tap, moves with one finger, scales and rotates with two, and flips or edits with a second tap.
 */
public class MotionView extends View {

    public interface MotionViewCallback {
        void onEntitySelected(Entity entity);

        void onEntityTapped(Entity entity);

        void onSelectionCleared();

        /**
         * Sent on every touch down that lands on no selectable element.
         */
        void onStartHint();
    }

    /**
     * Drawing order: index 0 first, the last index on top. getEntities hands out this same list,
     * so changes made through it show only after the next invalidate.
     */
    private final List<Entity> entities = new ArrayList<>();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Entity selectedEntity;
    private MotionViewCallback callback;
    /**
     * The last* fields hold the previous event for relative deltas; downX and downY hold the
     * gesture's start point for the tap threshold.
     */
    private float lastX, lastY, lastSpan, lastAngle, downX, downY;
    /**
     * Set once the gesture counts as more than a tap; ACTION_UP reports a tap only while it is
     * still false.
     */
    private boolean moved;

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(4f);
        selectionPaint.setColor(Color.rgb(255, 179, 0));
    }

    public void setMotionViewCallback(MotionViewCallback callback) {
        this.callback = callback;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public Entity getSelectedEntity() {
        return selectedEntity;
    }

    /** Adds the element on top; a new element the user just made is selected too. */
    public void addEntity(Entity entity, boolean select) {
        entities.add(entity);
        if (select) {
            selectEntity(entity);
        }
        invalidate();
    }

    private void selectEntity(Entity entity) {
        // The frame is the background: it is never selected.
        if (entity != null && entity.getModel().getType() == 0) {
            entity = null;
        }
        selectedEntity = entity;
        if (callback != null) {
            if (entity != null) {
                callback.onEntitySelected(entity);
            } else {
                callback.onSelectionCleared();
            }
        }
        invalidate();
    }

    public void deselectEntity() {
        selectEntity(null);
    }

    /** Removes the selected element from the card. */
    public void deleteSelectedEntity() {
        // With nothing selected, remove(null) finds nothing, and only the deselection and its
        // callback run.
        entities.remove(selectedEntity);
        deselectEntity();
    }

    public void moveEntityToFront(Entity entity) {
        // Only an element already in the list is moved; otherwise remove returns false and nothing
        // changes or redraws.
        if (entities.remove(entity)) {
            entities.add(entity);
            invalidate();
        }
    }

    public boolean isTopEntity(Entity entity) {
        // Compares by identity with the last element, the one drawn on top.
        return !entities.isEmpty() && entities.get(entities.size() - 1) == entity;
    }

    private Entity frame() {
        // The first element of type 0 wins; with none, the frame size and export fall back to the
        // whole view.
        for (Entity entity : entities) {
            if (entity.getModel().getType() == 0) {
                return entity;
            }
        }
        return null;
    }

    /** The frame's size on the canvas, or the view's when there is no frame yet. */
    public int getFrameWidth() {
        Entity frame = frame();
        // The bounds are the mapped bitmap rectangle, so a rotated frame reports its axis-aligned
        // box.
        return frame == null ? getWidth() : Math.round(frame.getBounds().width());
    }

    public int getFrameHeight() {
        Entity frame = frame();
        return frame == null ? getHeight() : Math.round(frame.getBounds().height());
    }

    /**
     * The card as an image: the frame's area with every element, without the selection mark. A
     * thumbnail is a third of that size.
     */
    public Bitmap createBitmap(boolean thumbnail) {
        Entity frame = frame();
        RectF area = frame == null ? new RectF(0, 0, getWidth(), getHeight()) : frame.getBounds();
        // For example, a 900x1200 frame gives a 300x400 thumbnail; Math.max keeps the bitmap at
        // least 1x1 when the area is empty.
        float scale = thumbnail ? 1f / 3 : 1f;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(area.width() * scale)),
                Math.max(1, Math.round(area.height() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new bitmap starts fully transparent, so white is painted under the elements.
        canvas.drawColor(Color.WHITE);
        // Scale is set before translate, so each point p lands at (p minus the area's top-left)
        // times scale, which puts the frame's corner at 0,0.
        canvas.scale(scale, scale);
        canvas.translate(-area.left, -area.top);
        // The selection rectangle is left out here, unlike in onDraw.
        for (Entity entity : entities) {
            entity.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Entity entity : entities) {
            entity.draw(canvas);
        }
        if (selectedEntity != null) {
            // Draws the axis-aligned box of the selected element's transformed bitmap, in the
            // stroke colour set in the constructor.
            canvas.drawRect(selectedEntity.getBounds(), selectionPaint);
        }
    }

    private Entity entityAt(float x, float y) {
        // Searches from the top down, so the uppermost element under the finger wins; the frame is
        // skipped, so touching bare background returns null and clears the selection.
        for (int i = entities.size() - 1; i >= 0; i--) {
            Entity entity = entities.get(i);
            if (entity.getModel().getType() != 0 && entity.contains(x, y)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                // There are three cases: touching nothing clears the selection and sends the hint;
                // touching another element selects it; touching the already selected element
                // leaves moved false, so lifting the finger without dragging counts as a tap on
                // it.
                Entity touched = entityAt(lastX, lastY);
                if (touched == null) {
                    deselectEntity();
                    if (callback != null) {
                        callback.onStartHint();
                    }
                } else if (touched != selectedEntity) {
                    selectEntity(touched);
                    // Selecting by touch marks the gesture as moved, so lifting this first tap
                    // does not also report a tap on the element.
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger resets the span and angle baselines, so the next move scales and
                // rotates relative to this moment; a gesture with two fingers never ends as a tap.
                lastSpan = span(event);
                lastAngle = angle(event);
                moved = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedEntity != null) {
                    if (event.getPointerCount() > 1) {
                        float span = span(event);
                        float angle = angle(event);
                        // A zero span, with both fingers on one point, would divide by zero, so
                        // scaling waits for the next event. For example, a span going from 200 to
                        // 300 gives scaleBy(1.5).
                        if (lastSpan > 0) {
                            selectedEntity.scaleBy(span / lastSpan);
                        }
                        // The rotation is the change in the finger line's angle since the last
                        // event; going from 10 to 25 degrees gives rotateBy(15).
                        selectedEntity.rotateBy(angle - lastAngle);
                        lastSpan = span;
                        lastAngle = angle;
                    } else {
                        // moveBy takes pixel deltas measured from the previous event, not from the
                        // down point.
                        selectedEntity.moveBy(event.getX() - lastX, event.getY() - lastY);
                        // Only the distance from the down point counts: more than 10 pixels in
                        // total makes the gesture a drag, so small jitter still ends as a tap.
                        // Once set, moved stays set.
                        moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > 10;
                    }
                    // Kept current on every move, so the next one-finger delta is measured from
                    // this event.
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                // Every event is consumed, so the view receives the whole gesture even when
                // nothing is selected.
                return true;
            case MotionEvent.ACTION_UP:
                // A second tap on the selected element, without moving it, is a tap on it.
                if (!moved && selectedEntity != null && callback != null) {
                    callback.onEntityTapped(selectedEntity);
                    invalidate();
                }
                // Runs the view's click handling once at the end of each gesture, so click
                // listeners and accessibility see it.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Distance between the first two pointers; it is called only after a second pointer went down
     * or while more than one is down.
     */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Direction from pointer 0 to pointer 1 in degrees, between -180 and 180; because y points
        // down, increasing values turn clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
