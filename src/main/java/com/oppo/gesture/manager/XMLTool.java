/*
 * Each method walks one compiled XML resource with a pull parser, acts only on start tags of one
 * element name, reads attributes by name and builds a collection from them. The loop advances with
 * next() at the end of every pass until END_DOCUMENT. A parse or I/O error is printed, ends the
 * loop and leaves whatever was collected so far, and the parser is closed afterwards. getNumber
 * and getStrings turn comma-separated attribute values into vectors.
 */
package com.oppo.gesture.manager;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.oppo.oppogestureservice.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class XMLTool {
    private Context mContext;
    String TAG = "XMLTool";

    public XMLTool(Context context) {
        mContext = context;
    }

    /**
     * Maps the name attribute of each app element to its broadcast attribute; if a name repeats,
     * the later element overwrites the earlier one.
     */
    public HashMap<String, String> getAppBroadcast(){
    	HashMap<String, String> hashmap   = new HashMap<String, String>();
    	XmlResourceParser xrp = mContext.getResources().getXml(R.xml.appbroadcast);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
					// The END_TAG and TEXT branches do nothing; every event, including these, is
					// skipped by the next() call below.
					if(xrp.getEventType() == XmlResourceParser.START_TAG ){
						if(xrp.getName().equals("app")){
							hashmap.put(xrp.getAttributeValue(null,"name"), xrp.getAttributeValue(null,"broadcast"));
						}
					}else if(xrp.getEventType() == XmlResourceParser.END_TAG ){
											
					}else if(xrp.getEventType() == XmlResourceParser.TEXT){
					
					}
					
					xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xrp.close();
    	
    	return hashmap;
    }
    /**
     * Maps each gesture element's name to the sensor numbers that getNumber parses from its
     * sensors attribute.
     */
    public HashMap<String, Vector<Integer>> getGestureSensorsMap(){
        HashMap<String, Vector<Integer>> hashmap   = new HashMap<String, Vector<Integer>>() ;
        XmlResourceParser xrp = mContext.getResources().getXml(R.xml.gesturesensors);
        try {
            while (xrp.getEventType()!= XmlResourceParser.END_DOCUMENT) {
                if(xrp.getEventType() == XmlResourceParser.START_TAG ){
                    if(xrp.getName().equals("gesture")){
                        hashmap.put(xrp.getAttributeValue(null,"name"), getNumber(xrp.getAttributeValue(null,"sensors")));
                    }
                } else if(xrp.getEventType() == XmlResourceParser.END_TAG ){
                                        
                }else if(xrp.getEventType() == XmlResourceParser.TEXT){
                
                }
                   xrp.next();
            }

        }catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        xrp.close();
    	
    	return hashmap;
    }
 
    /**
     * Fills the four maps and vector supplied by the caller from gesturesetting elements; returns
     * false without parsing only when one of the first three arguments is null, and true
     * otherwise, even after a parse error.
     */
    public boolean getPhoneStateGesture(Vector<String> gestureSettings,
			HashMap<String, String> settingGestureMap,
			HashMap<String, Integer> settingPhonesateMap,
			HashMap<String, String> settingbroadcastMap) {

		if (gestureSettings == null || settingGestureMap == null || settingPhonesateMap == null) {
			return false;
		}
		XmlResourceParser xrp = mContext.getResources().getXml(R.xml.phonestategesture);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					if (xrp.getName().equals("gesturesetting")) {
						// Names are appended in document order, so a repeated name appears twice
						// in the vector while each map keeps only its last values.
						gestureSettings.add(xrp.getAttributeValue(null, "name"));
						settingGestureMap.put(xrp.getAttributeValue(null, "name"), xrp
								.getAttributeValue(null, "gesture"));
						// A runinphonestate value that is not an integer raises
						// NumberFormatException, which neither catch handles, so it leaves the
						// method.
						settingPhonesateMap.put(xrp.getAttributeValue(null, "name"), Integer.parseInt(xrp.getAttributeValue(null, "runinphonestate")));
						settingbroadcastMap.put(xrp.getAttributeValue(null, "name"), xrp
								.getAttributeValue(null, "broadcast"));
					}
				} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {

				} else if (xrp.getEventType() == XmlResourceParser.TEXT) {

				}

				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xrp.close();

		return true;
	}

    /**
     * Builds one ActivitySettings per settings element; its activity attribute is split into a
     * list by getStrings.
     */
    public Vector<ActivitySettings> getActivitySettings(){
    	Vector<ActivitySettings> result = new Vector<ActivitySettings>();
    	XmlResourceParser xrp = mContext.getResources().getXml(R.xml.activitysetting);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if(xrp.getEventType() == XmlResourceParser.START_TAG ){
						if(xrp.getName().equals("settings")){
							String settings = xrp.getAttributeValue(null,"name");
							String gesture = xrp.getAttributeValue(null,"gesture");
							String activityStr = xrp.getAttributeValue(null,"activity");
							result.add(new ActivitySettings(settings,gesture,getStrings(activityStr)));
						}
					}else if(xrp.getEventType() == XmlResourceParser.END_TAG ){
											
					}else if(xrp.getEventType() == XmlResourceParser.TEXT){
					
					}
					
					xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xrp.close();
    	return result;
    }
    
    /**
     * Builds one BackgroundServiceSetting per setting element of the backgroudservicesetting
     * resource, in document order.
     */
    public Vector<BackgroundServiceSetting> getBackgroundServiceSettings(){
    	Vector<BackgroundServiceSetting> result = new Vector<BackgroundServiceSetting>();
    	XmlResourceParser xrp = mContext.getResources().getXml(R.xml.backgroudservicesetting);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if(xrp.getEventType() == XmlResourceParser.START_TAG ){
						if(xrp.getName().equals("setting")){
							String settings = xrp.getAttributeValue(null,"name");
							String gesture = xrp.getAttributeValue(null,"gesture");
							String broadcast = xrp.getAttributeValue(null,"broadcast");
							result.add(new BackgroundServiceSetting(settings, gesture, broadcast));
						}
					}else if(xrp.getEventType() == XmlResourceParser.END_TAG ){
											
					}else if(xrp.getEventType() == XmlResourceParser.TEXT){
					
					}
					
					xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xrp.close();
    	return result;
    }

    /**
     * Same parsing applied to the screenoffgesture resource; ScreenOffGestureData.initData keeps
     * this result.
     */
    public Vector<ScreenOffSetting> getScreenOffGestureSettings(){
    	Vector<ScreenOffSetting> result = new Vector<ScreenOffSetting>();
    	XmlResourceParser xrp = mContext.getResources().getXml(R.xml.screenoffgesture);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if(xrp.getEventType() == XmlResourceParser.START_TAG ){
						if(xrp.getName().equals("setting")){
							String settings = xrp.getAttributeValue(null,"name");
							String gesture = xrp.getAttributeValue(null,"gesture");
							String broadcast = xrp.getAttributeValue(null,"broadcast");
							result.add(new ScreenOffSetting(settings, gesture, broadcast));
						}
					}else if(xrp.getEventType() == XmlResourceParser.END_TAG ){
											
					}else if(xrp.getEventType() == XmlResourceParser.TEXT){
					
					}
					
					xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xrp.close();
    	return result;
    }

    /**
     * Parses each comma-separated piece as an int and drops -1, so "4,-1,7" gives [4, 7]. Pieces
     * are not trimmed, so "4, 7" raises NumberFormatException on " 7".
     */
    public  Vector<Integer> getNumber(String str) {
        Vector<Integer> number = new Vector<Integer>(); 
        String[] temp = str.split(","); 
        for (int i = 0; i < temp.length; i++) {
            int n=Integer.parseInt(temp[i]) ;
            if(n == -1){
                // -1 entries are skipped
            } else {
                number.add(n);				
            }       
        }
        Log.d(TAG, "the vector's content is " +number);
        return number;
    }
    
    
    /**
     * Splits on commas and trims each piece, so "a, b ,c" gives [a, b, c]. "a,,b" keeps an empty
     * middle entry, while trailing empty pieces are dropped by split.
     */
    public Vector<String> getStrings(String str){
    	Vector<String> result = new Vector<String>();
    	String[] temp = str.split(","); 
    	for(String tmp : temp){
    		result.add(tmp.trim());
    	}
    	return result;
    }

}
