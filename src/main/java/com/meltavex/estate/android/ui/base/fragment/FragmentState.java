/*
 * A Parcelable snapshot of one BaseFragment: its class name, several scalar fields, its arguments
 * bundle and its saved state. FragmentManager.saveState builds one per stack entry and wraps them
 * in ContainerManagerState. restoreState calls instantiate, which makes a new instance through the
 * public no-arg constructor, copies the fields back and hands savedState over as pendingState.
 */
package com.meltavex.estate.android.ui.base.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.meltavex.estate.android.ui.base.BaseActivity;

public class FragmentState implements Parcelable {
	
	public static final Parcelable.Creator<FragmentState> CREATOR = new Parcelable.Creator<FragmentState>() {
		@Override
		public FragmentState createFromParcel(Parcel source) {
			return new FragmentState(source);
		}

		@Override
		public FragmentState[] newArray(int size) {
			return new FragmentState[size];
		}
	};
	
	final String className;
	
    /**
     * Each field holds the fragment field copied in the constructor: added holds
     * instanceFromClassName, containerIndex holds requestCode, lastUsed holds creationTime, flags
     * holds containerId and sortOrder holds rootId.
     */
    private boolean added = true;
    
    private int containerIndex = -1;
    
    private long lastUsed;
    
    private String tag;

    private int flags = 0;
    
    private int sortOrder = 0;
    
    final Bundle arguments;
    
    Bundle savedState;
    
    /**
     * The cached instance; it is not written to a Parcel, so a copy read from one always builds a
     * new fragment.
     */
    BaseFragment fragment;

    public FragmentState(BaseFragment frag) {
    	super();
    	className = frag.getClass().getName();
    	added = frag.instanceFromClassName;
    	containerIndex = frag.requestCode;
    	lastUsed = frag.creationTime;
    	tag = frag.tag;
    	flags = frag.containerId;
    	sortOrder = frag.rootId;
    	
    	arguments = frag.arguments;
	}
    
    /**
     * Repeated calls on one object return the same instance. When added is false no instance is
     * made and null is returned, which restoreState skips.
     */
    public BaseFragment instantiate(BaseActivity activity) {
    	if (fragment != null) {
			return fragment;
		}
    	
    	try {
	    	// Loads through the activity's class loader; a class that cannot be found or built
	    	// ends in a RuntimeException.
	    	Class<?> fragmentClass = activity.getClassLoader().loadClass(className);
	    	if (added) {
	    		if (fragment == null) {
	    			fragment = (BaseFragment)fragmentClass.newInstance();
	    		}
	    	}
    	} catch (ClassNotFoundException e) {
			throw new RuntimeException("Unable to instantiate fragment "
					+ className
					+ ": make sure class name exists, is public, and has an"
					+ " empty constructor that is public");
    	} catch (InstantiationException e) {
    		e.printStackTrace();
			throw new RuntimeException("Unable to instantiate fragment "
					+ className
					+ ": make sure class name exists, is public, and has an"
					+ " empty constructor that is public");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to instantiate fragment "
					+ className
					+ ": make sure class name exists, is public, and has an"
					+ " empty constructor that is public");
		}
    	
    	if (fragment != null) {
    		fragment.pendingState = savedState;
    		fragment.instanceFromClassName = added;
    		fragment.requestCode = containerIndex;
    		fragment.creationTime = lastUsed;
    		fragment.tag = tag;
    		fragment.containerId = flags;
    		fragment.rootId = sortOrder;
    		fragment.arguments = arguments;
    	}
    	
    	return fragment;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(className);
		dest.writeInt(added ? 1 : 0);
		dest.writeInt(containerIndex);
		dest.writeLong(lastUsed);
		dest.writeString(tag);
		dest.writeInt(this.flags);
		dest.writeInt(sortOrder);
		dest.writeBundle(this.arguments);
		dest.writeBundle(this.savedState);
	}
	
	 public FragmentState(Parcel in) {
		 className = in.readString();
		 added = (in.readInt() == 1);
		 containerIndex = in.readInt();
		 this.lastUsed = in.readLong();
		 tag = in.readString();
		 flags = in.readInt();
		 sortOrder = in.readInt();
		 // Both bundles are read with this class's loader, so Parcelable values inside them can be
		 // rebuilt.
		 arguments = in.readBundle(getClass().getClassLoader());
		 savedState = in.readBundle(getClass().getClassLoader());
		 Log.d( "savedInstanceState", getClass().getClassLoader() +"");
	 }
	
	public static class ContainerManagerState implements Parcelable {
		public static final Parcelable.Creator<ContainerManagerState> CREATOR = new Parcelable.Creator<ContainerManagerState>() {
			@Override
			public ContainerManagerState createFromParcel(Parcel source) {
				return new ContainerManagerState(source);
			}

			@Override
			public ContainerManagerState[] newArray(int size) {
				return new ContainerManagerState[size];
			}
		};
		
		/**
		 * One entry per stack position, index 0 at the bottom.
		 */
		FragmentState[] states;

		public ContainerManagerState() {
			super();
		}
		
		public ContainerManagerState(Parcel in) {
			states = (FragmentState[])in.createTypedArray(FragmentState.CREATOR);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedArray(states, flags);
		}
	}
	
}
