package syrerix.views;

import ic.doc.ltsa.lts.CompactState;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws the states of mach in a row, with its labelled transitions as arcs: forward ones above,
 * backward ones below and self-loops as small loops. hgap is the distance between states, vgap
 * the height of an arc per state it spans, scale the zoom.
 */
public class DrawCanvas extends Canvas implements PaintListener {
	static final int MARGIN = 30, RADIUS = 10;
	public CompactState mach;
	public boolean smallLabels = false;
	int hgap = 80, vgap = 30;
	double scale = 1.0;

	public DrawCanvas(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.BORDER);
		addPaintListener(this);
	}

	public void zoomIn() {
		scale *= 1.25;
		redraw();
	}

	public void zoomOut() {
		scale /= 1.25;
		redraw();
	}

	/**
	 * Scales the drawing so that it fits the visible area.
	 */
	public void fitCanvas() {
		Point size = computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point area = getSize();
		if (size.x > 0 && size.y > 0 && area.x > 0 && area.y > 0)
			scale *= Math.min((double) area.x / size.x, (double) area.y / size.y);
		redraw();
	}

	/**
	 * Sets the gaps; original also sets the zoom back to 1.
	 */
	public void setStretch(boolean original, int hgap, int vgap) {
		if (original)
			scale = 1.0;
		this.hgap = Math.max(10, hgap);
		this.vgap = Math.max(10, vgap);
		redraw();
	}

	public void stretchHorizontal(int d) {
		setStretch(false, hgap + d, vgap);
	}

	public void stretchVertical(int d) {
		setStretch(false, hgap, vgap + d);
	}

	public void setSmallLabels(boolean small) {
		smallLabels = small;
		redraw();
	}

	/**
	 * The highest arc above and below the row of states.
	 */
	private int[] arcHeights() {
		int[] heights = new int[] { RADIUS, RADIUS };
		Iterator i = mach.transitions.iterator();
		while (i.hasNext()) {
			int[] t = (int[]) i.next();
			int h = t[0] == t[2] ? 2 * RADIUS : arcHeight(t);
			heights[t[2] < t[0] ? 1 : 0] = Math.max(heights[t[2] < t[0] ? 1 : 0], h);
		}
		return heights;
	}

	/** the height of the arc of a transition between two different states */
	private int arcHeight(int[] t) {
		return vgap * Math.abs(t[2] - t[0]) / 2 + RADIUS;
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (mach == null)
			return new Point(2 * MARGIN, 2 * MARGIN);
		int[] heights = arcHeights();
		return new Point((int) ((2 * MARGIN + (mach.maxStates - 1) * hgap) * scale),
				(int) ((2 * MARGIN + heights[0] + heights[1]) * scale));
	}

	public void paintControl(PaintEvent e) {
		if (mach == null)
			return;
		GC gc = e.gc;
		Transform transform = new Transform(getDisplay());
		transform.scale((float) scale, (float) scale);
		gc.setTransform(transform);
		Font font = new Font(getDisplay(), "Sans", smallLabels ? 7 : 10, SWT.NORMAL);
		gc.setFont(font);
		int y = MARGIN + arcHeights()[0];
		for (int s = 0; s < mach.maxStates; s++) {
			int x = MARGIN + s * hgap;
			gc.setBackground(getDisplay().getSystemColor(s == 0 ? SWT.COLOR_RED : SWT.COLOR_CYAN));
			gc.fillOval(x - RADIUS, y - RADIUS, 2 * RADIUS, 2 * RADIUS);
			gc.drawOval(x - RADIUS, y - RADIUS, 2 * RADIUS, 2 * RADIUS);
			if (s == mach.endState)
				gc.drawOval(x - RADIUS + 3, y - RADIUS + 3, 2 * RADIUS - 6, 2 * RADIUS - 6);
			gc.drawText("" + s, x - 4, y - 7, true);
		}
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		Iterator i = mach.transitions.iterator();
		while (i.hasNext()) {
			int[] t = (int[]) i.next();
			String label = mach.alphabet[t[1]];
			int x1 = MARGIN + t[0] * hgap, x2 = MARGIN + t[2] * hgap;
			if (t[0] == t[2]) {
				gc.drawOval(x1 - RADIUS / 2, y - 3 * RADIUS, RADIUS, 2 * RADIUS);
				gc.drawText(label, x1 + RADIUS / 2, y - 3 * RADIUS, true);
				continue;
			}
			int h = arcHeight(t);
			int left = Math.min(x1, x2), width = Math.abs(x2 - x1);
			boolean above = t[2] > t[0];
			gc.drawArc(left, y - h, width, 2 * h, above ? 0 : 180, 180);
			int ty = above ? y - h : y + h;
			gc.fillPolygon(new int[] { (x1 + x2) / 2, ty - 4, (x1 + x2) / 2, ty + 4, (x1 + x2) / 2 + (above ? 6 : -6), ty });
			gc.drawText(label, (x1 + x2) / 2 - gc.textExtent(label).x / 2, above ? ty - gc.textExtent(label).y - 2 : ty + 2, true);
		}
		font.dispose();
		transform.dispose();
	}
}
