/*
 * Carries the input settings for one activity, namely whether mouse control is on and which
 * gesture actions are accepted, as a Parcelable so it can cross process boundaries. writeToParcel
 * writes the fields, and the Parcel constructor reads them back through readFromParcel. The
 * Android framework rebuilds instances through CREATOR, so the write order and the read order must
 * stay identical.
 */
package eyesight.service.common;

import android.os.Parcel;
import android.os.Parcelable;

import eyesight.service.common.ConstAndEnums.ActionType;

import java.util.LinkedList;
import java.util.List;

public class ActivityConfig implements Parcelable {

	private boolean m_bIsMouseEnabled;
	private List<ActionType> m_lSupportedGestures;
	private String m_sActivityName;
	
	public ActivityConfig(boolean p_bIsMouseEnabled, List<ActionType> p_lSupportedGestures)
	{
		m_bIsMouseEnabled = p_bIsMouseEnabled;
		m_lSupportedGestures = p_lSupportedGestures;
	}
	
	public ActivityConfig(Parcel in) { 
        readFromParcel(in); 
	} 
	
	/**
	 * Compares ActivityConfig objects
	 * 
	 */
	public boolean equals(Object configin)
	{
		// Two configs are equal when their mouse flags match (the XOR is false only for equal
		// booleans) and their gesture lists hold the same elements in the same order; the activity
		// name is not compared.
		if (configin != null && configin instanceof ActivityConfig) { 
            ActivityConfig config = (ActivityConfig)configin;
                if (!(config.m_bIsMouseEnabled ^ m_bIsMouseEnabled))
                	if (config.m_lSupportedGestures.equals(m_lSupportedGestures))
                		return true;
            }
		return false;
	}
	
	/**
     * @return is mouse control enabled in current activity.
     */
	public boolean isMouseControlEnabled()
	{
		return m_bIsMouseEnabled;
	}
	
	/**
     * @return list of supported gestures in current activity
     */
	public List<ActionType> getAvailableGestures()
	{
		return m_lSupportedGestures;
	}
	
	/** 
	* describe the kinds of special objects contained in this Parcelable's 
	* marshaled representation 
	*/ 
	@Override
	public int describeContents() { 
		return 0; 
	} 
	
	/** write object data to the parcel **/ 
	@Override
	public void writeToParcel(Parcel dest, int arg1) { 
	  // The boolean is written as a one-element array, and readFromParcel takes index 0 of the
	  // array it reads back.
	  dest.writeBooleanArray(new boolean[] {m_bIsMouseEnabled}); 
	  dest.writeList(m_lSupportedGestures);
	  dest.writeString(m_sActivityName);
	} 
	
	private void readFromParcel(Parcel in) { 
		// A fresh list is needed because readList appends into the list it is given. The reads
		// below follow writeToParcel exactly: flag, then gestures, then name.
		m_lSupportedGestures = new LinkedList<ActionType>(); 
		m_bIsMouseEnabled = in.createBooleanArray()[0];
		in.readList(m_lSupportedGestures, ActivityConfig.class.getClassLoader()); 
		m_sActivityName = in.readString(); 
	}

	/** using for generating instances of this class **/ 
	public static final Parcelable.Creator<ActivityConfig> CREATOR = new Parcelable.Creator<ActivityConfig>() { 
	  @Override
	public ActivityConfig createFromParcel(Parcel in) { 
	      return new ActivityConfig(in); 
	  } 
	    
	  @Override
	public ActivityConfig[] newArray(int size) { 
	      return new ActivityConfig[size]; 
	  } 
	}; 
}
