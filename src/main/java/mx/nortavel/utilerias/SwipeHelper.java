/*
 * Adds left-swipe action buttons to the rows of a RecyclerView, painted on the canvas behind the
 * row rather than as views. The constructor attaches a touch listener that sends single taps
 * through a GestureDetector to toque, an ItemDecoration that paints the buttons of the open row,
 * and an ItemTouchHelper driven by this callback. During a drag, onChildDraw asks the subclass for
 * buttons once per row and limits the drag to their width. When the swipe completes, onSwiped asks
 * again, keeps them in botones with the row's position in swipedPos, and leaves the row shifted by
 * their total width. swipedPos holds at most one open row; cierraFila puts it back and sets
 * swipedPos to -1.
 */
package mx.nortavel.utilerias;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row to the left reveals, underneath it, the buttons added by
 * instantiateUnderlayButton; tapping one calls its UnderlayButtonClickListener with the position of the
 * row. Tapping outside the buttons (or swiping another row) moves the row back into place.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Converted to pixels in the constructor: at density 3.0 one button is 270 px wide.
     */
    public static final int BUTTON_WIDTH = 90; // dp

    private final Context context;
    private final RecyclerView recyclerView;
    private final float anchoBoton;
    private List<UnderlayButton> botones = new ArrayList<UnderlayButton>();
    /**
     * Adapter position of the open row, or -1 when none is open; the decoration, the touch
     * listener and toque all read it.
     */
    private int swipedPos = -1;
    // Buttons of the row being dragged (to draw them before onSwiped)
    private RecyclerView.ViewHolder filaArrastre;
    /**
     * Kept apart from botones so the drag preview does not replace the buttons of a row that is
     * already open.
     */
    private final List<UnderlayButton> botonesArrastre = new ArrayList<UnderlayButton>();

    public SwipeHelper(Context context, RecyclerView recyclerView) {
        // Drag flags of 0 mean rows cannot be moved; only left swipes are handled.
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
        this.recyclerView = recyclerView;
        this.anchoBoton = BUTTON_WIDTH * context.getResources().getDisplayMetrics().density;

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return toque(e.getX(), e.getY());
            }
        });
        // With long press off, a slow tap still reaches onSingleTapUp instead of being taken as a
        // long press.
        gestureDetector.setIsLongpressEnabled(false);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                // With a row open the touch goes to its buttons: otherwise ItemTouchHelper
                // takes the row again and the touch never reaches onSingleTapUp
                return swipedPos >= 0;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                // This method runs only after onInterceptTouchEvent returned true, that is, while
                // a row is open; ending the gesture closes the row, and cierraFila returns at once
                // if toque already closed it.
                if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    cierraFila();
                }
            }
        });
        // Draws the buttons under the row that stayed swiped
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // If the open row has scrolled off screen, no view holder is found and nothing is
                // drawn.
                RecyclerView.ViewHolder vh = swipedPos < 0 ? null : parent.findViewHolderForAdapterPosition(swipedPos);
                if (vh != null) {
                    dibujaBotones(c, vh.itemView, botones);
                }
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Moves are never accepted; the constructor also disables dragging.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Swiping the same row again does not close it first; it only rebuilds its buttons.
        if (swipedPos != pos) {
            cierraFila();
        }
        swipedPos = pos;
        // A new list on each swipe, because the subclass appends to the list it is given.
        botones = new ArrayList<UnderlayButton>();
        instantiateUnderlayButton(viewHolder, botones);
        // Keeps the row partly open after ItemTouchHelper finishes: two buttons of 270 px leave it
        // 540 px to the left.
        viewHolder.itemView.setTranslationX(-anchoBoton * botones.size());
        recyclerView.invalidate();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Buttons are drawn only for leftward swipes; super then moves the row by the clamped dX.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            // Buttons are built once per dragged row, not on every frame; clearView resets
            // filaArrastre so the next drag of the same row builds them again.
            if (filaArrastre != viewHolder) {
                filaArrastre = viewHolder;
                botonesArrastre.clear();
                instantiateUnderlayButton(viewHolder, botonesArrastre);
            }
            // The row only moves as far as the width of its buttons
            dX = Math.max(dX, -anchoBoton * botonesArrastre.size());
            dibujaBotones(c, viewHolder.itemView, botonesArrastre);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        filaArrastre = null;
    }

    // Area of button i (of n) at the right end of the row
    private RectF zona(View fila, int i, int n) {
        // Buttons are laid out from the right edge: with n = 2 and width w, button 0 spans
        // right-2w to right-w and button 1 spans right-w to right.
        float derecha = fila.getRight() - anchoBoton * (n - 1 - i);
        return new RectF(derecha - anchoBoton, fila.getTop(), derecha, fila.getBottom());
    }

    private void dibujaBotones(Canvas c, View fila, List<UnderlayButton> lista) {
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).onDraw(c, zona(fila, i, lista.size()), context);
        }
    }

    // A tap on a button of the swiped row triggers it; any tap closes the row
    private boolean toque(float x, float y) {
        // With no open row the tap is not consumed, so the list handles it as usual.
        if (swipedPos < 0) {
            return false;
        }
        // The position and the list are copied before cierraFila resets them, so the listener
        // still receives the row's position after the row is back in place.
        int pos = swipedPos;
        List<UnderlayButton> lista = botones;
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
        cierraFila();
        if (vh != null) {
            for (int i = 0; i < lista.size(); i++) {
                if (zona(vh.itemView, i, lista.size()).contains(x, y)) {
                    // Only the first button containing the point fires, and returning true marks
                    // the tap as consumed.
                    lista.get(i).clickListener.onClick(pos);
                    return true;
                }
            }
        }
        return false;
    }

    private void cierraFila() {
        if (swipedPos < 0) {
            return;
        }
        int pos = swipedPos;
        // Reset before redrawing, so the decoration stops painting the buttons.
        swipedPos = -1;
        botones = new ArrayList<UnderlayButton>();
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pos);
        if (vh != null) {
            vh.itemView.setTranslationX(0);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The bound check skips the update when the adapter now has pos items or fewer, for
        // example after a listener removed that row.
        if (adapter != null && pos < adapter.getItemCount()) {
            // Rebinding the row resets its view after the swipe.
            adapter.notifyItemChanged(pos);
        }
        recyclerView.invalidate();
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private final UnderlayButtonClickListener clickListener;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        public void onDraw(Canvas c, RectF rect, Context context) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            c.drawRect(rect, p);
            float textoY = rect.centerY();
            if (imageResId != 0) {
                Drawable icono = ContextCompat.getDrawable(context, imageResId);
                if (icono != null) {
                    // The icon is a square a third of the row height, ending at the center line,
                    // and the text moves half a side below center: a 150 px row gives a 50 px icon
                    // from centerY-50 to centerY and text centered at centerY+25.
                    int lado = (int) (rect.height() / 3);
                    icono.setBounds((int) rect.centerX() - lado / 2, (int) rect.centerY() - lado,
                            (int) rect.centerX() + lado / 2, (int) rect.centerY());
                    icono.draw(c);
                    textoY = rect.centerY() + lado / 2f;
                }
            }
            p.setColor(Color.WHITE);
            // 14 sp converted with scaledDensity, so the text follows the user's font size
            // setting.
            p.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
            p.setTextAlign(Paint.Align.CENTER);
            // drawText takes the baseline as y, so subtracting half of descent plus ascent centers
            // the glyphs on textoY.
            c.drawText(text, rect.centerX(), textoY - (p.descent() + p.ascent()) / 2, p);
        }
    }
}
