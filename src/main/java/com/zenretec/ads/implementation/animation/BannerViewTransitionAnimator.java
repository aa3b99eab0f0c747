/*
 * Animates an incoming banner view into place over an outgoing one, then removes the outgoing view
 * from their parent. startRandomTransition picks one of five entrance effects at random and
 * attaches it to the incoming view, and the end callback then detaches the outgoing view. stop
 * cuts a transition short and detaches the outgoing view at once if the animation had not ended.
 * All three views are held weakly, so each step quietly skips its work once a view has been
 * collected.
 */
package com.zenretec.ads.implementation.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zenretec.ads.utilities.Debug;

import java.lang.ref.WeakReference;

public class BannerViewTransitionAnimator implements Animation.AnimationListener
{
    /**
     * Duration in milliseconds of every transition.
     */
    private static final int ANIMATION_DURATION = 500;
    
    private static final int TRANSITION_SLIDE_LEFT = 0;
    private static final int TRANSITION_SLIDE_RIGHT = 1;
    private static final int TRANSITION_SLIDE_TOP = 2;
    private static final int TRANSITION_SLIDE_BOTTOM = 3;
    private static final int TRANSITION_ALPHA = 4;
    /**
     * Must equal the number of transition ids above, since the random pick spans 0 to
     * TRANSITIONS_COUNT - 1.
     */
    private static final int TRANSITIONS_COUNT = 5;
    
    /**
     * Weak, so a pending transition keeps neither the views nor the parent alive.
     */
    private WeakReference<ViewGroup> parentReference;
    private WeakReference<View> fromViewReference;
    private WeakReference<View> toViewReference;
    /**
     * Null before the first start and after stop; stop uses it to tell whether a transition is in
     * progress.
     */
    private Animation animation;
    
    public BannerViewTransitionAnimator(ViewGroup parent, View fromView, View toView)
    {
        if (parent == null)
        {
            throw new IllegalArgumentException("Parent view group is null");
        }
        
        if (fromView == null)
        {
            throw new IllegalArgumentException("\"From\" view is null");
        }
        
        if (toView == null)
        {
            throw new IllegalArgumentException("\"To\" view is null");
        }
        
        this.parentReference = new WeakReference<ViewGroup>(parent);
        this.fromViewReference = new WeakReference<View>(fromView);
        this.toViewReference = new WeakReference<View>(toView);
    }
    
    public void startRandomTransition()
    {
        View from = getFromView();
        View to = getToView();
        
        if ((from != null) && (to != null))
        {
            // Clears any earlier animation on both views before a new one is attached.
            from.clearAnimation();
            to.clearAnimation();
            
            // Math.random() lies in [0, 1), so the cast gives 0 to 4; for example 0.73 * 5 = 3.65
            // truncates to 3, a slide in from the bottom.
            int transition = (int) (Math.random() * TRANSITIONS_COUNT);
            animation = getAnimation(transition);
            animation.setDuration(ANIMATION_DURATION);
            // Registering this object makes onAnimationEnd remove the outgoing view once the
            // entrance finishes.
            animation.setAnimationListener(this);
            to.setAnimation(animation);
            
            animation.start();
        }
    }
    
    public void stop()
    {
        if (animation != null)
        {
            // An unfinished transition is completed by hand: the outgoing view is removed now
            // instead of waiting for onAnimationEnd.
            if (!animation.hasEnded())
            {
                removeFromView();
            }
            
            View to = getToView();
            if (to != null)
            {
                to.clearAnimation();
            }
            
            animation.reset();
            animation = null;
        }
    }
    
    @Override
    public void onAnimationStart(Animation animation)
    {
        // No need to implement
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        removeFromView();
    }
    
    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // No need to implement
    }
    
    private Animation getAnimation(int transition)
    {
        Animation animation;
        
        // Slides start one parent width or height off the matching edge and end at the view's own
        // position, while the alpha effect fades from transparent to opaque.
        switch (transition)
        {
            case TRANSITION_SLIDE_LEFT:      animation = createSlideAnimation(-1, 0); break;
            case TRANSITION_SLIDE_RIGHT:     animation = createSlideAnimation(1, 0); break;
            case TRANSITION_SLIDE_TOP:       animation = createSlideAnimation(0, -1); break;
            case TRANSITION_SLIDE_BOTTOM:    animation = createSlideAnimation(0, 1); break;
            case TRANSITION_ALPHA:           animation = new AlphaAnimation(0, 1); break;
            default:
                // Reached only for an id outside 0 to 4; it then falls back to a slide from the
                // left.
                Debug.fail("Unknown animation id: " + transition);
                
                animation = getAnimation(TRANSITION_SLIDE_LEFT);
                break;
        }
        
        return animation;
    }
    
    /**
     * Offsets are fractions of the parent's size: fromX -1 starts the view one full parent width
     * to the left, and both axes end at 0, the view's laid-out position.
     */
    private Animation createSlideAnimation(float fromX, float fromY)
    {
        return new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_PARENT, fromX, 
            TranslateAnimation.RELATIVE_TO_PARENT, 0,
            TranslateAnimation.RELATIVE_TO_PARENT, fromY, 
            TranslateAnimation.RELATIVE_TO_PARENT, 0);
    }
    
    /**
     * Does nothing if either the parent or the outgoing view has been collected.
     */
    private void removeFromView()
    {
        ViewGroup parent = getParent();
        View from = getFromView();
        
        if ((parent != null) && (from != null))
        {
            parent.removeView(from);
        }
    }
    
    private View getToView()
    {
        return toViewReference.get();
    }
    
    private View getFromView()
    {
        return fromViewReference.get();
    }
    
    private ViewGroup getParent()
    {
        return parentReference.get();
    }
}
