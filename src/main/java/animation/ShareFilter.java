/*
 * Collects every active ball from the simulation's id map that overlaps a given source collider,
 * in the map's iteration order.
 */
package animation;

import com.torletor.bubbleshooterpro.Share.BubbleSimulation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ShareFilter {
	
	public BubbleSimulation bubbleSimulation;
	
	public ShareFilter(BubbleSimulation sim) {
		
		this.bubbleSimulation = sim;
	}
	
	public ArrayList<ViewCollider> filterTargets(ViewCollider source) {
		
		new Vector2();
		// A new list is built for each call and comes back empty when nothing matches.
		ArrayList<ViewCollider> result = new ArrayList<ViewCollider>();
		Set entries = bubbleSimulation.ballsById.entrySet();
		Iterator it = entries.iterator();
		
		while(it.hasNext()) {
			
			Map.Entry entry = (Map.Entry) it.next();
			ViewCollider ball = (ViewCollider) entry.getValue();
			
			// Inactive balls are skipped before the more costly overlap test.
			if(!ball.isActive()) {
				
				continue;
			}
			
			if(!source.overlaps(ball)) {
				
				continue;
			}
			
			result.add(ball);
		}
		
		return result;
	}
}
