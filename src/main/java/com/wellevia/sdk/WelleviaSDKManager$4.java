/*
 * Runs one positioning round on a worker thread. It gathers this round's ranged beacons for five
 * fixed UUIDs from the manager's cache, merges them into the tracked list lastBeacons, and feeds
 * up to ten of them to a native positioning routine. cacheLock is held for the whole round and
 * lastBeaconsLock while the tracked list is merged and sorted, so other code touching these
 * manager fields must take the same locks. Each tracked beacon keeps a miss count that drops it
 * after more than four rounds unseen. A native result of 0 yields floor and x, y for
 * positionListener.
 */
package com.wellevia.sdk;

import android.util.Log;

import com.wellevia.jni.WelleviaJniHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class WelleviaSDKManager$4 extends Thread {
    private final WelleviaSDKManager manager;
    /**
     * Passed unchanged to the native call and to the listener.
     */
    private final float accuracy;
   
    
    WelleviaSDKManager$4(WelleviaSDKManager manager, float accuracy) {
        this.manager = manager;
        this.accuracy = accuracy;
    }
    
    @Override
    public final void run() {
        this.manager.cacheLock.lock();
        // Rebuilt from scratch each round, so it holds only the current sightings.
        this.manager.rangedBeacons.clear();
        
        // Keys are lower-cased before lookup, so beaconsByUuid is keyed by lower-case UUID
        // strings.
        ArrayList uuidList1 = (ArrayList) this.manager.beaconsByUuid.get("AB8190D5-D11E-4941-ACC4-42F30510B408".toLowerCase());
        this.manager.rangedBeacons.addAll(uuidList1);

        ArrayList uuidList2 = (ArrayList) this.manager.beaconsByUuid.get("7C711E3C-E501-A373-1EC0-E4DCD5510C9F".toLowerCase());
        this.manager.rangedBeacons.addAll(uuidList2);

        ArrayList uuidList3 = (ArrayList) this.manager.beaconsByUuid.get("43B03DE1-16FD-4D27-9164-3A846E5C957E".toLowerCase());
        this.manager.rangedBeacons.addAll(uuidList3);
        
        ArrayList uuidList4 = (ArrayList) this.manager.beaconsByUuid.get("26E948D7-2871-42A5-B34C-267145E513AF".toLowerCase());
        this.manager.rangedBeacons.addAll(uuidList4);
        
        ArrayList uuidList5 = (ArrayList) this.manager.beaconsByUuid.get("FDA50693-A4E2-4FB1-AFCF-C6EB07647825".toLowerCase());
        this.manager.rangedBeacons.addAll(uuidList5);
        
        Log.d("----->", "doGetPos---> list.size=" + this.manager.rangedBeacons.size());
        Iterator logIterator = this.manager.rangedBeacons.iterator();
        while (logIterator.hasNext()) {
        	BeaconInfo logged = (BeaconInfo) logIterator.next();
			Log.e("----->", "doGetPos Dev--->" + Integer.toHexString(logged.getMajorID()) + " " + Integer.toHexString(logged.getMinorID()));
		}
        
        if (this.manager.rangedBeacons != null) {
        	this.manager.lastBeaconsLock.lock();
 
        	if (!this.manager.lastBeacons.isEmpty()) {
        		Iterator missIterator = this.manager.lastBeacons.iterator();
        		while (missIterator.hasNext()) {
        			BeaconInfo tracked = (BeaconInfo) missIterator.next();
        			// Every tracked beacon is aged by one first. Matches below reset the count to
        			// 0, so the count equals the number of consecutive rounds the beacon has gone
        			// unseen.
        			tracked.setMissTime(1 + tracked.getMissTime());
        		}
        		
        		Iterator rangedIterator = this.manager.rangedBeacons.iterator();
        		while (rangedIterator.hasNext()) {
        			BeaconInfo ranged = (BeaconInfo) rangedIterator.next();
        			Iterator trackedIterator = this.manager.lastBeacons.iterator();
        			while (trackedIterator.hasNext()) {
        				BeaconInfo match = (BeaconInfo) trackedIterator.next();
        				if (match.getMajorID() == ranged.getMajorID() && match.getMinorID() == ranged.getMinorID()) {
        					match.setRssi(ranged.getRssi());
        					match.setDistance(ranged.getDistance());
        					match.setMissTime(0);
        					// Flags this ranged copy as already merged, so the next loop does not
        					// add it again as a new beacon.
        					ranged.markLost();
        					break;
        				}
        			}
        		}
        		
        		ArrayList tmpList = new ArrayList();
        		Iterator newIterator = this.manager.rangedBeacons.iterator();
        		while (newIterator.hasNext()) {
        			BeaconInfo fresh = (BeaconInfo) newIterator.next();
        			// Only sightings with no tracked match get here, and they join the list with a
        			// miss count of 0.
        			if (!fresh.isLost()) {
        				fresh.setMissTime(0);
        				tmpList.add(fresh);
        			}
        		}
        		
        		if (!tmpList.isEmpty())
        			this.manager.lastBeacons.addAll(tmpList);
        		
        		tmpList.clear();
        		Iterator staleIterator = this.manager.lastBeacons.iterator();
        		while (staleIterator.hasNext()) {
        			BeaconInfo stale = (BeaconInfo) staleIterator.next();
        			// A beacon unseen for five rounds reaches 5 and is dropped; counts 1 to 4 stay
        			// and get an RSSI penalty below.
        			if (stale.getMissTime() > 4)
        				tmpList.add(stale);
        		}
        		
        		if (!tmpList.isEmpty())
        			this.manager.lastBeacons.removeAll(tmpList);
        	} else {
        		// With nothing tracked, every sighting is taken as it is, with no matching or
        		// aging.
        		this.manager.lastBeacons.addAll(this.manager.rangedBeacons);
        	}
        	
        	Collections.sort(this.manager.lastBeacons, this.manager.comparator);
        	this.manager.lastBeaconsLock.unlock();
            
        	int i=0;
        	// Caps the native input at ten, taking the first ten entries after sorting.
        	if (this.manager.lastBeacons.size() > 10) {
        		i = 10;
        	} else {
        		i = this.manager.lastBeacons.size();
        	}
        	
        	short[] major = new short[i];
        	short[] minor = new short[i];
        	float[] rssi = new float[i];
        	float[] distance = new float[i];
        	float[] beaconpos_x = new float[i];
        	float[] beaconpos_y = new float[i];
        	int[] floor = new int[i];
        	int ret = -1;
        	StringBuffer sbBuffer = new StringBuffer();
        	sbBuffer.append("doGetPosJni---> Start len=" + i + "\n");
            for (int j=0; j<i; j++) {
            	BeaconInfo item = (BeaconInfo) this.manager.lastBeacons.get(j);
            	// The short casts wrap IDs above 32767, so 40000 is passed as -25536.
            	major[j] = (short) item.getMajorID();
            	minor[j] = (short) item.getMinorID();
            	// weaken the RSSI of beacons missed in recent scans
            	float f = item.getRssi();
            	// Counts 1 to 4 subtract 0, 3, 8 and 13 from the RSSI, and a count of 0 leaves it
            	// unchanged. For example, -70 unseen for three rounds becomes -78.
            	if (item.getMissTime() == 1)
            		f -= 0.0F;
            	else if (item.getMissTime() == 2)
            		f -= 3.0F;
            	else if (item.getMissTime() == 3)
            		f -= 8.0F;
            	else if (item.getMissTime() == 4)
            		f -= 13.0F;
            	
            	// The adjusted RSSI, not the stored one, feeds both rssi and distance. For
            	// example, f = -84 gives 10 to the power 24/24, a distance of 10, and f = -60
            	// gives 1.
            	rssi[j] = f;
            	
            	// log-distance path loss estimate from the RSSI
                	distance[j] = (float)Math.pow(10.0D, (-60.0F - f) / 24.0D);
                
            	beaconpos_x[j] = (float)item.getX();
            	beaconpos_y[j] = (float)item.getY();
            	floor[j] = item.getFloor();
            	
            	sbBuffer.append("\tdistance[" + j + "]= " + distance[j] + " rssi[" + j + "]=" + rssi[j] + " major[" + j+ "]=" + major[j] + " minor[" + j + "]=" + minor[j] + " floor[" + j + "]=" + floor[j] + "\n" );
            }
            Log.d("TEST", sbBuffer.toString());
            
            // Only a return of 0 leads to reading floor, x and y back through the Out getters and
            // passing them to the listener.
            ret = WelleviaJniHelper.CYWBeaconPositionPoll(0, i, major, minor, rssi, distance, beaconpos_x, beaconpos_y, floor, accuracy);
            if(ret == 0){
        		int curFloor = WelleviaJniHelper.CYWGetFloorOut(0);
        		float curX = WelleviaJniHelper.CYWGetPosXOut(0);
        		float curY = WelleviaJniHelper.CYWGetPosYOut(0);
        		this.manager.positionListener.onCalculatePosition(curFloor, curX, curY, accuracy);
        	}
        }
		
        // Released only here, so the cache stays locked through the native call and the listener
        // callback.
        this.manager.cacheLock.unlock();
    }
}
