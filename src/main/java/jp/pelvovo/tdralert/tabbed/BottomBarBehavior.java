/*
 * Moves a Toolbar in step with an AppBarLayout inside a CoordinatorLayout. The app bar's first
 * seen top is kept as its resting position. On each change, the toolbar moves down by the same
 * share of its own height that the app bar has moved up relative to its height. For example, a
 * 200-high app bar scrolled up by 100 gives 0.5, so a 112-high toolbar moves down by 56.
 */
package jp.pelvovo.tdralert.tabbed;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

public class BottomBarBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    /**
     * -1 marks that no resting top has been recorded yet; the first dependency change fills it in.
     */
    private int defaultDependencyTop = -1;

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {
        if (this.defaultDependencyTop == -1) {
            //sets default Y position of dependency
            this.defaultDependencyTop = dependency.getTop();
        }
        int dependencyTop = dependency.getTop();
        float transform = (defaultDependencyTop - dependencyTop) / (float) dependency.getHeight();
        float y = transform * child.getHeight();
        ViewCompat.setTranslationY(child, y);
        // Returning true tells the coordinator that the child's position changed.
        return true;
    }
}
