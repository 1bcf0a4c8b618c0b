/*
 * Adapter for an ExpandableListView whose child rows have two forms. A normal row has a menu of
 * icons that opens below the item. A row marked for deletion is dimmed and shows a strike line and
 * a delete button. All row state lives in flags on each ItemBase. The public methods change these
 * flags, close other menus through resetMenuStates and call notifyDataSetChanged. getChildView
 * then picks the row form and plays any pending animation, and the animation clears its "need"
 * flag when it ends. Recycled views carry the tags "general", "crossed" or "group", so a
 * convertView of the wrong form is rebuilt instead of cast.
 */
package com.meltavex.estate.android.widget.swipetodelete.explist;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.swipetodelete.GroupBase;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemBuilder;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.android.widget.swipetodelete.utils.DimenUtils;

import java.util.ArrayList;

@SuppressLint("InflateParams") public class ItemBaseExpListAdapter extends BaseExpandableListAdapter
{

	/**
	 * groups and children are matched by index: children.get(i) holds the items of group i.
	 */
	protected ArrayList<GroupBase>			groups						= new ArrayList<>();
	protected ArrayList<ArrayList<ItemBase>>	children					= new ArrayList<>();
	/**
	 * Inflated into every child row, both normal and crossed.
	 */
	private int							childLayoutId				= 0;
	/**
	 * Stays 0 until the first menu row is built and measured. Menu animations grow from 0 to this
	 * height.
	 */
	private int							menuHeight					= 0;
	private int							groupLayoutId				= 0;
	/**
	 * May be null or empty, in which case menu rows get no icons.
	 */
	private ArrayList<MenuItemDesc>			menuItems;
	/**
	 * Receives delete requests and supplies the ExpandableListView used to find row positions
	 * during the removal animation.
	 */
	private ItemBaseExpListHandler			handler;
	/**
	 * The one menu animator in progress. Starting a new one cancels it.
	 */
	private ValueAnimator					animator;
	/**
	 * Optional. Every call site checks for null.
	 */
	public IMarkListener						markListener;

	/**
	 *
	 * @param resId : Int - id of layout of each item in expandable list.
	 * @param groupLayId : id of layout of each group in expandable list.
	 * @param menuDesc : description of menu items displayed on menu layout when item swiped to show menu.
	 * @param handler : callback for some events
	 */
	public ItemBaseExpListAdapter(int resId, int groupLayId, ArrayList<MenuItemDesc> menuDesc, ItemBaseExpListHandler handler)
	{
		menuItems = menuDesc;
		this.handler = handler;
		childLayoutId = resId;
		groupLayoutId = groupLayId;
	}

	public void toggleGroup(int groupPosition)
	{
		GroupBase group = groups.get(groupPosition);

		// Only this stored flag is flipped before the list refreshes.
		if (group.isExpanded())
		{
			group.setExpanded(false);
		}
		else
		{
			group.setExpanded(true);
		}

		notifyDataSetChanged();
	}

	public void undoMarkForDelete(int groupPos, int childPos)
	{
		// Passing -1,-1 matches no item, so every menu is closed.
		resetMenuStates(-1, -1);
		if (children.get(groupPos).get(childPos).isMarkedToDelete())
		{
			children.get(groupPos).get(childPos).setMarkedToDelete(false);
			children.get(groupPos).get(childPos).setNeedDeleteAnim(false);
			// Moving to the top also tells markListener.onItemMarked, using the item's position
			// before the move.
			moveItemToTop(groupPos, childPos);
		}
		notifyDataSetChanged();
	}

	public void toggleMenu(int groupPos, int childPos)
	{
		// Items marked for deletion keep their menu closed. For other items, needMenuAnim follows
		// the new state, so opening animates and closing does not.
		if(!children.get(groupPos).get(childPos).isMarkedToDelete()) {
			children.get(groupPos).get(childPos).setMarkedToShowMenu(!children.get(groupPos).get(childPos).isMarkedToShowMenu());
			children.get(groupPos).get(childPos).setNeedMenuAnim(children.get(groupPos).get(childPos).isMarkedToShowMenu());
		}
		// Closes every other menu, so at most one is open. For example, toggling (1,0) while (0,2)
		// is open opens (1,0) with an animation and closes (0,2).
		resetMenuStates(groupPos, childPos);

		notifyDataSetChanged();
	}

	/**
	 * Menu of all items in list should be closed except the given one.
	 */
	private void resetMenuStates(int swipedGroupPos, int swipedChildPos)
	{
		// Both flags are cleared, so a closed row does not replay an open animation when it is
		// next shown.
		for(int i = 0; i < children.size(); i++)
		{
			for(int j = 0; j < children.get(i).size(); j++)
			{
				if(!(i == swipedGroupPos && j == swipedChildPos))
				{
					children.get(i).get(j).setMarkedToShowMenu(false);
					children.get(i).get(j).setNeedMenuAnim(false);
				}
			}
		}
	}

	public void setGroups(ArrayList<GroupBase> groups, boolean toClear)
	{
		// Without toClear the new groups are appended. The children lists need the same treatment
		// to stay aligned by index.
		if (toClear)
		{
			this.groups.clear();
		}

		this.groups.addAll(groups);
	}

	public void setChildItems(ArrayList<ArrayList<ItemBase>> children, boolean toClear)
	{
		if (toClear)
		{
			this.children.clear();
		}

		this.children.addAll(children);
	}

	public void removeItem(int groupPosition, int childPosition)
	{
		// Removes at once without animation. Later children in the group shift up one index.
		resetMenuStates(-1, -1);
		children.get(groupPosition).remove(childPosition);
		notifyDataSetChanged();
	}

	public void markForDelete(int groupPosition, int childPosition)
	{
		resetMenuStates(-1, -1);
		// An item that is already marked keeps its flags, so its delete animation does not replay.
		if(!children.get(groupPosition).get(childPosition).isMarkedToDelete())
		{
			children.get(groupPosition).get(childPosition).setMarkedToDelete(true);
			children.get(groupPosition).get(childPosition).setNeedDeleteAnim(true);
		}

		notifyDataSetChanged();
	}

	public boolean hasMarkedForDelete()
	{
		for (int i = 0; i < children.size(); i++)
		{
			for (int j = 0; j < children.get(i).size(); j++)
			{
				if (children.get(i).get(j).isMarkedToDelete())
				{
					return true;
				}
			}
		}

		return false;
	}

	public void deleteMarkedItems()
	{
		resetMenuStates(-1, -1);
		// Stops at the first marked item it finds.
		for (int i = 0; i < children.size(); i++)
		{
			for (int j = 0; j < children.get(i).size(); j++)
			{
				if (children.get(i).get(j).isMarkedToDelete())
				{
					children.get(i).remove(j);
					// After a removal the next item has shifted into slot j, so j is stepped back
					// to check that slot again. For example, with [A*, B*, C], A goes, B moves to
					// 0 and goes, and C is kept.
					j--;
				}
			}
		}

		notifyDataSetChanged();
	}

	public void setMarkListener(IMarkListener listener)
	{
		markListener = listener;
	}

	/**
	 * Plays the delete animation, then dims the item, animates its removal and calls the listener.
	 */
	private void animateDelete(final int groupPosition, final int childPosition, final View toReset, final ImageView ll,
			final View line, Resources res)
	{
		// Held here so the end callback can clear the flag on this same item object.
		final ItemBase child = children.get(groupPosition).get(childPosition);

		// Scales x from 0 to 1 with the pivot at the left edge and y unchanged, so toReset widens
		// from left to right over 400 ms.
		Animation delAnim = new ScaleAnimation(0, 1, 1, 1, 0, 0);
		delAnim.setDuration(400);
		delAnim.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// In order: the row content is dimmed, the removal slide starts, the flag is
				// cleared so a later bind shows the static crossed row, and the listener receives
				// the positions captured before any move.
				toReset.clearAnimation();
				setViewDimmed(line, true);
				animateRemoveItem(groupPosition, childPosition);
				child.setNeedDeleteAnim(false);
				if (markListener != null)
				{
					markListener.onItemDeleted(groupPosition, childPosition);
				}
			}
		});

		// The delete button slides in from one screen width to the right over 200 ms, running
		// alongside the scale animation.
		Animation delResAnim = new TranslateAnimation(DimenUtils.getScreenWidth(res), 0, 0, 0);
		delResAnim.setDuration(200);
		delResAnim.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				ll.clearAnimation();
			}
		});

		toReset.startAnimation(delAnim);
		ll.startAnimation(delResAnim);
	}

	/**
	 * Animate menu open
	 */
	private void animateMenu(final LinearLayout menu, final int groupPosition, final int childPosition)
	{
		// Animates an int height from 0 to the measured menu height.
		ValueAnimator a = ValueAnimator.ofInt(0, menuHeight);
		a.setTarget(menu);
		if(animator != null)
		{
			// Cancelling the earlier animator fires its cancel and end callbacks, which clear
			// needMenuAnim on the item that animator was started for.
			ValueAnimator prevAnimator = animator;
			prevAnimator.cancel();
		}

		animator = a;
		animator.setDuration(500);
		animator.addUpdateListener(new AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Every frame writes the animated value into the menu's layout height.
				int value = (int) animation.getAnimatedValue();
				setMenuHeight(menu, value);
			}
		});
		animator.addListener(new AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The item is looked up again by the positions captured at start. With the flag
				// cleared, later rebinds show the menu fully open without animating.
				ItemBase child = children.get(groupPosition).get(childPosition);
				child.setNeedMenuAnim(false);
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				ItemBase child = children.get(groupPosition).get(childPosition);
				child.setNeedMenuAnim(false);
			}
		});
		animator.start();

	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return (children.get(groupPosition).get(childPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions. hasStableIds returns false, so the list does not treat them as
		// stable.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View view;

		// The marked flag alone decides which of the two row forms is built.
		if(children.get(groupPosition).get(childPosition).isMarkedToDelete())
		{
			view = getMarkedChildView(groupPosition, childPosition, convertView, parent);
		}
		else
		{
			view = getGeneralChildView(groupPosition, childPosition, convertView, parent);
		}

		// Removes a view Animation left on a recycled row root, such as a slide from
		// animateRemoveItem, before the row is shown again.
		view.clearAnimation();
		return view;
	}

	private FrameLayout getMarkedChildView(final int groupPosition, final int childPosition, View convertView, final ViewGroup parent)
	{
		final ItemBase child = children.get(groupPosition).get(childPosition);
		FrameLayout markedLayout;

		// A convertView tagged "general" or "group" is another form and is rebuilt. Any other
		// recycled view is treated as a crossed FrameLayout.
		if (convertView == null || convertView.getTag().equals("general") || convertView.getTag().equals("group"))
		{
			markedLayout = createMarkedLayout(parent.getContext(), R.layout.item_marked);
		}
		else
		{
			markedLayout = (FrameLayout) convertView;
		}
		markedLayout.setTag("crossed");

		// Child 0 of the frame is the item's own content, which createMarkedLayout places under
		// the overlay.
		View line = markedLayout.findViewById(R.id.line);
		ImageView deleteBtn = (ImageView) markedLayout.findViewById(R.id.deleteBtn);
		// Set again on each bind, so the click reports this row's current positions.
		deleteBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (handler != null)
				{
					handler.deleteItem(groupPosition, childPosition);
				}
			}
		});

		// The animated path runs only on the first bind after marking. Later binds hide the line
		// and only dim the content.
		if(child.isNeedDeleteAnim())
		{
			line.setVisibility(View.VISIBLE);
			animateDelete(groupPosition, childPosition, line, deleteBtn, markedLayout.getChildAt(0), parent.getResources());
		}
		else
		{
			line.setVisibility(View.GONE);
			setViewDimmed(markedLayout.getChildAt(0), true);
		}

		return markedLayout;
	}

	private LinearLayout getGeneralChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent)
	{
		LinearLayout layout;
		final ItemBase child = children.get(groupPosition).get(childPosition);

		// Mirrors the reuse rule in getMarkedChildView: "crossed" and "group" views are rebuilt.
		if (convertView == null || convertView.getTag().equals("crossed") || convertView.getTag().equals("group"))
		{
			layout = createMenuLayout(parent.getContext(), R.layout.item_with_menu);
		}
		else
		{
			layout = (LinearLayout) convertView;
		}
		layout.setTag("general");

		final LinearLayout menu = (LinearLayout) layout.findViewById(R.id.menuLayout);
		// Measured only once. Every later row reuses this height.
		if (menuHeight <= 0)
		{
			menuHeight = DimenUtils.measureHeight(parent.getContext(), menu);
		}

		// Resets a recycled row that may have had an open menu, so only flagged items show one.
		setMenuHeight(menu, 0);

		if(child.isMarkedToShowMenu())
		{
			setMenuHeight(menu, menuHeight);

			if (child.isNeedMenuAnim())
			{
				// The animator starts from 0, so the full height set just above is replaced on its
				// first frame.
				animateMenu(menu, groupPosition, childPosition);
			}
			else
			{
				setMenuHeight(menu, menuHeight);
			}
		}

		if(menu.getChildCount() > 0)
		{
			// Listeners are rebound on each bind with this row's positions. Each icon's tag is
			// passed as a string to the handler.
			for(int i = 0; i < menu.getChildCount(); i++)
			{
				final ImageView mi = (ImageView) menu.getChildAt(i);
				menu.getChildAt(i).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						handler.onItemDelete(groupPosition, childPosition, mi.getTag().toString());
					}
				});
			}
		}

		return layout;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A group index beyond children, or a null list, counts as 0 children, so groups can
		// outnumber children lists.
		if(groupPosition < children.size())
		{
			if (children.get(groupPosition) != null)
			{
				return (children.get(groupPosition).size());
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return (groups.get(groupPosition));
	}

	@Override
	public int getGroupCount()
	{
		if (groups != null)
		{
			return (groups.size());
		}
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public LinearLayout getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		LinearLayout ll;
		// A new group row holds the group layout, with the indicator image inserted before it at
		// index 0. A recycled group row is returned as it is.
		if (convertView == null || convertView.getTag().equals("crossed") || convertView.getTag().equals("general"))
		{
			Context ctx = parent.getContext();
			ll = new LinearLayout(ctx);
			LayoutInflater inflater = LayoutInflater.from(ctx);
			inflater.inflate(groupLayoutId, ll);

			ImageView indicator = (ImageView) inflater.inflate(R.layout.exp_indicator, null);
			LinearLayout.LayoutParams indicParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			indicParams.gravity = Gravity.CENTER_VERTICAL;
			indicator.setLayoutParams(indicParams);
			// The cast holds because LinearLayout.LayoutParams extends MarginLayoutParams. The 15
			// dp left margin is converted to pixels first.
			MarginLayoutParams my = (MarginLayoutParams) indicator.getLayoutParams();
			my.leftMargin = Methods.dpToPx(15);
			indicator.setLayoutParams(my);
			ll.addView(indicator, 0);
		}
		else
		{
			ll = (LinearLayout) convertView;
		}
		ll.setTag("group");

		return ll;
	}

	@Override
	public boolean hasStableIds()
	{
		return (false);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return (true);
	}

	private FrameLayout createMarkedLayout(Context context, int resId)
	{
		// The overlay from item_marked is inflated first and the item content is inserted at index
		// 0, so the content draws beneath the overlay and getChildAt(0) finds it.
		FrameLayout ll = new FrameLayout(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_marked, ll);
		View v = inflater.inflate(childLayoutId, null);
		ll.addView(v, 0);
		return ll;
	}

	/**
	 * create instance of LinearLayout and add to view child item layout with menu.
	 */
	private LinearLayout createMenuLayout(Context context, int resId)
	{
		// A vertical stack: item content at index 0, then the menu layout from item_with_menu
		// below it.
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.item_with_menu, ll);
		View v = inflater.inflate(childLayoutId, null);
		ll.addView(v, 0);

		// With no menu descriptions the menu stays empty, and getGeneralChildView binds no click
		// listeners.
		if(menuItems != null && menuItems.size() > 0)
		{
			LinearLayout menu = (LinearLayout) ll.findViewById(R.id.menuLayout);
			addMenuItems(context, menu);
		}

		return ll;
	}

	/**
	 * add items to menu layout
	 */
	private void addMenuItems(Context context, LinearLayout menu)
	{
		// Each icon gets zero width and weight 1, so the icons share the row equally. For example,
		// three icons in 1080px are 360px each.
		menu.setOrientation(LinearLayout.HORIZONTAL);
		ArrayList<ImageView> items = createMenuIcons(context);

		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		mlp.weight = 1;

		for (int i = 0; i < items.size(); i++)
		{
			menu.addView(items.get(i), mlp);
		}
	}

	/**
	 * creates array of ImageView - options. When each is clicked on tag will be passed.
	 * @return array of images.
	 */
	private ArrayList<ImageView> createMenuIcons(Context context)
	{
		// One builder is reused, with its description swapped before each view is built.
		ArrayList<ImageView> icons = new ArrayList<>();
		MenuItemBuilder builder = new MenuItemBuilder();

		for (int i = 0; i < menuItems.size(); i++)
		{
			builder.setDesc(menuItems.get(i));
			icons.add(builder.buildView(context));
		}

		return icons;
	}

	private void setViewDimmed(View target, boolean toDim)
	{
		// A null target is ignored.
		if (target == null)
		{
			return;
		}

		if (toDim)
		{
			target.setAlpha(0.5f);
		}
		else
		{
			target.setAlpha(1.0f);
		}
	}

	private void setMenuHeight(LinearLayout menu, int height)
	{
		// The cast requires the menu's parent to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menu.getLayoutParams();
		params.height = height;
		menu.setLayoutParams(params);
	}

	/**
	 * Move item to top of list: call listener and display it at the top.
	 */
	private void moveItemToTop(int groupPos, int childPos)
	{
		ItemBase child = children.get(groupPos).get(childPos);
		// The listener is called before the move, so it receives the item's old position.
		IMarkListener listener = markListener;
		if (listener != null)
		{
			listener.onItemMarked(groupPos, childPos);
		}
		children.get(groupPos).remove(childPos);
		children.get(groupPos).add(0, child);
		notifyDataSetChanged();
	}

	/**
	 * Move selected item to bottom - for marked to delete items.
	 */
	private void moveItemToBottom(int groupPos, int childPos)
	{
		ItemBase child = children.get(groupPos).get(childPos);
		// Appends the item to the end of its own group.
		children.get(groupPos).remove(childPos);
		children.get(groupPos).add(child);
		notifyDataSetChanged();
	}

	/**
	 * animate item removing - following items move up to replace it.
	 */
	private void animateRemoveItem(final int groupPos, final int childPos)
	{
		// Packed positions are turned into flat list positions, which count group headers as well
		// as children.
		AbsListView list = handler.getListView();
		long groupPosition = ExpandableListView.getPackedPositionForGroup(groupPos);
		final int firstPos = handler.getListView().getFlatListPosition(groupPosition);
		long childPosition = ExpandableListView.getPackedPositionForChild(groupPos, childPos);
		final int childPosLocation = handler.getListView().getFlatListPosition(childPosition);

		// The index among the views on screen. It is negative when the row lies above the first
		// visible position.
		int viewPosition = childPosLocation - list.getFirstVisiblePosition();
		int moveCount = children.get(groupPos).size();
		// Counts the rows below the removed one: with 5 children and the item at firstPos + 3,
		// moveCount is 5 - 3 = 2. Above the top edge, all children count.
		if(viewPosition >= 0)
		{
			int curGroupChCount = childPosLocation - firstPos;
			moveCount -= curGroupChCount;
		}
		int moveHeight = 0;
		// Adds up the heights of the visible rows below. Rows with no view add nothing. For
		// example, two rows of 120px give moveHeight 240.
		for(int counter = 1; counter <= moveCount; counter++)
		{
			View v = list.getChildAt(viewPosition + counter);
			if(v != null)
			{
				moveHeight += v.getHeight();
			}
		}

		// The removed row's height sets how far the rows below rise; a row scrolled off screen has
		// no view, so the item just moves to the end of its group.
		final View removedView = list.getChildAt(viewPosition);
		if (removedView == null)
		{
			moveItemToBottom(groupPos, childPos);
			return;
		}
		// Each row below rises by this height while the removed row sinks by moveHeight. Both
		// animations last 500 ms, so the removed row appears to drop to the end of the group.
		int itemHeight = removedView.getHeight();
		final ItemBase item = children.get(groupPos).get(childPos);

		Animation anim = new TranslateAnimation(0, 0, 0, moveHeight);
		anim.setDuration(500);
		anim.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The item is found again by reference, since positions may have changed during
				// the 500 ms. It moves to the bottom only if it is still in the group and still
				// marked, so an undo during the slide leaves it where it is.
				int index = children.get(groupPos).indexOf(item);
				if (index >= 0 && item.isMarkedToDelete())
				{
					moveItemToBottom(groupPos, index);
				}
			}
		});


		for (int animCounter = 1; animCounter <= moveCount; animCounter++)
		{
			View v = list.getChildAt(viewPosition + animCounter);
			if(v != null)
			{
				Animation itemAnim = new TranslateAnimation(0, 0, 0, 0 - itemHeight);
				itemAnim.setDuration(500);
				v.startAnimation(itemAnim);
			}

		}


		removedView.startAnimation(anim);

	}

	/**
	 * Callbacks for mark changes. Both receive positions from before any reordering.
	 */
	public interface IMarkListener
	{
		/**
		 * Called by moveItemToTop, which undoMarkForDelete uses.
		 */
		void onItemMarked(int groupPos, int childPos);

		/**
		 * Called when the delete animation ends, just after the removal slide starts.
		 */
		void onItemDeleted(int groupPos, int childPos);
	}

}
