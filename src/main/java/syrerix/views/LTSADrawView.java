package syrerix.views;

/**
 * The drawing of the selected machine, with the draw toolbar (DrawActions). It is the animator
 * view's machine list and DrawCanvas under its own view id.
 */
public class LTSADrawView extends LTSAAnimatorView {
}
