package com.zenretec.ads.mraid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.zenretec.ads.R;
import com.zenretec.ads.mraid.MraidView.ExpansionStyle;
import com.zenretec.ads.mraid.MraidView.NativeCloseButtonStyle;
import com.zenretec.ads.mraid.MraidView.ViewState;

/**
 * Keeps the MRAID view state: expands the view over the activity's content with the native close
 * button, puts it back on close, and shows the close button as its style says.
 */
class MraidDisplayController extends MraidAbstractController {

	private final ExpansionStyle expansionStyle;
	private final NativeCloseButtonStyle closeButtonStyle;
	private ViewState viewState = ViewState.LOADING;
	private boolean adWantsCustomCloseButton;

	private FrameLayout expansionContainer;
	private View placeholder;
	private ImageButton closeButton;

	MraidDisplayController(MraidView view, ExpansionStyle expansionStyle, NativeCloseButtonStyle closeButtonStyle) {
		super(view);
		this.expansionStyle = expansionStyle;
		this.closeButtonStyle = closeButtonStyle;
	}

	ViewState getViewState() {
		return this.viewState;
	}

	private void setViewState(ViewState state) {
		this.viewState = state;
		this.getView().fireStateChange(state);
	}

	void setReady() {
		this.setViewState(ViewState.DEFAULT);
	}

	/**
	 * Returns false when expansion is disabled, the view is not in its default state or it is not
	 * on screen.
	 */
	boolean expand() {
		MraidView view = this.getView();
		// Only one expansion at a time: expand while EXPANDED, LOADING or HIDDEN fails here.
		if (this.expansionStyle != ExpansionStyle.ENABLED || this.viewState != ViewState.DEFAULT) {
			return false;
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		// The expanded view is laid over the activity's content frame, which is looked up from the
		// view's root.
		View content = view.getRootView().findViewById(android.R.id.content);
		// A view without a parent, or with no content frame, is left unchanged.
		if (parent == null || !(content instanceof ViewGroup)) {
			return false;
		}
		Context context = view.getContext();

		// A placeholder keeps the banner's place while the view is away.
		this.placeholder = new View(context);
		// The placeholder takes the view's index and layout params, and close() reads them back
		// from it.
		int index = parent.indexOfChild(view);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The view must leave its parent before the container can take it, since a view has only
		// one parent.
		parent.removeView(view);
		parent.addView(this.placeholder, index, params);

		this.closeButton = new ImageButton(context);
		this.closeButton.setImageResource(R.drawable.close);
		this.closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MraidDisplayController.this.getView().close();
			}
		});

		this.expansionContainer = new FrameLayout(context);
		this.expansionContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Added after the view, so the button is drawn on top of it.
		this.expansionContainer.addView(this.closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		((ViewGroup) content).addView(this.expansionContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		this.setViewState(ViewState.EXPANDED);
		// Only now does the button exist. A useCustomClose received earlier was kept in
		// adWantsCustomCloseButton and applies here.
		this.updateCloseButton();
		return true;
	}

	/**
	 * Returns the new state, or null when there was nothing to close.
	 */
	ViewState close() {
		MraidView view = this.getView();
		if (this.viewState == ViewState.EXPANDED) {
			// Emptying the container first frees the view to go back into its old parent.
			this.expansionContainer.removeAllViews();
			((ViewGroup) this.expansionContainer.getParent()).removeView(this.expansionContainer);
			this.expansionContainer = null;
			this.closeButton = null;

			ViewGroup parent = (ViewGroup) this.placeholder.getParent();
			int index = parent.indexOfChild(this.placeholder);
			parent.removeView(this.placeholder);
			parent.addView(view, index, this.placeholder.getLayoutParams());
			this.placeholder = null;

			this.setViewState(ViewState.DEFAULT);
		} else if (this.viewState == ViewState.DEFAULT) {
			// DEFAULT closes to HIDDEN: the view keeps its space in the layout but is not drawn.
			view.setVisibility(View.INVISIBLE);
			this.setViewState(ViewState.HIDDEN);
		} else {
			// LOADING or HIDDEN: no state change is made or sent to the script.
			return null;
		}
		return this.viewState;
	}

	void useCustomClose(boolean shouldUseCustomClose) {
		this.adWantsCustomCloseButton = shouldUseCustomClose;
		this.updateCloseButton();
	}

	/**
	 * The ad hides the native button with useCustomClose only when the style is AD_CONTROLLED.
	 */
	private void updateCloseButton() {
		if (this.closeButton != null) {
			boolean visible = this.closeButtonStyle == NativeCloseButtonStyle.ALWAYS_VISIBLE
					|| (this.closeButtonStyle == NativeCloseButtonStyle.AD_CONTROLLED && !this.adWantsCustomCloseButton);
			this.closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
