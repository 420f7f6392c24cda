/*
 * Builds per-nation display tables as static HashMaps keyed by a lowercase, space-free nation
 * string; they are empty until init() fills them. init() runs at most once per class loading. For
 * a set of fully described keys it writes a value into all thirteen maps, then for a long list of
 * further keys it writes only a primary color, a secondary color and a billboard category. Readers
 * then go through the static getters or the public map fields, and any key init() never wrote
 * yields null. getTickerDefaultList stands apart from the maps and returns the same phrases
 * whatever key it gets.
 */
package syvavo.adidas;

import valrarix._engine30.Vector4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static-only holder with no instance state, so every caller reads the same set of maps through
 * TeamInfo itself.
 */
public class TeamInfo {
	
	/**
	 * Primary color per key. Every key init() writes, in a full block or in the short list, gets
	 * an entry here, so this map and secondaryColor cover the most keys. No getter wraps it, so
	 * callers read the public field directly and get null for an unknown key or before init().
	 */
	public static final HashMap<String, Vector4> primaryColor = new HashMap<String, Vector4>();
	/**
	 * Secondary color per key, written for exactly the keys primaryColor gets, so after init() a
	 * key present in one map is present in the other.
	 */
	public static final HashMap<String, Vector4> secondaryColor = new HashMap<String, Vector4>();
	/**
	 * Billboard category string per key, read through getBillboardCategory. In the short list the
	 * value is the key itself, while a few full blocks map a space-free key to a spaced string,
	 * e.g. "costarica" to "costa rica". Category strings are never put as keys, so looking up
	 * "costa rica" itself returns null.
	 */
	public static final HashMap<String, String> billboardCategory = new HashMap<String, String>();
	/**
	 * First of four notification colors, read via getNotificationColor0. Only the full blocks
	 * write the four notification maps, so a short-list key such as "canada" gets null here even
	 * though it has a primary color.
	 */
	public static final HashMap<String, Vector4> notificationColor0 = new HashMap<String, Vector4>();
	/**
	 * Second notification color, with the same key set as notificationColor0; several blocks store
	 * the shared white or black instance here rather than making their own fromRGB255 call.
	 */
	public static final HashMap<String, Vector4> notificationColor1 = new HashMap<String, Vector4>();
	/**
	 * Third notification color. Most full blocks store the shared white instance here; italy,
	 * japan and portugal are the only ones that pass their own fromRGB255 values instead.
	 */
	public static final HashMap<String, Vector4> notificationColor2 = new HashMap<String, Vector4>();	
	/**
	 * Fourth notification color, with the same key coverage as the other three notification maps.
	 */
	public static final HashMap<String, Vector4> notificationColor3 = new HashMap<String, Vector4>();	
	/**
	 * Email billboard type name: "billboard_common_not_email" alone or with an _alt1, _alt2 or
	 * _alt3 suffix. Within each full block all three type maps get the same suffix, so changing
	 * one key's suffix in one map without the other two breaks that match.
	 */
	public static final HashMap<String, String> gmailBillboardType = new HashMap<String, String>();
	/**
	 * Text-message counterpart of gmailBillboardType, with the same key set and the same suffix
	 * per key; for "spain" it holds "billboard_common_not_text_alt3".
	 */
	public static final HashMap<String, String> smsBillboardType = new HashMap<String, String>();
	/**
	 * Missed-call counterpart of the two maps above; for "brazil" getMissedCallBillboardType
	 * returns "billboard_common_not_call" with no suffix.
	 */
	public static final HashMap<String, String> missedCallBillboardType = new HashMap<String, String>();
	/**
	 * First of three team colors. These three maps have no getter and are written only by the full
	 * blocks, so callers read the public fields and get null for a short-list key.
	 */
	public static final HashMap<String, Vector4> teamColor1 = new HashMap<String, Vector4>();
	/**
	 * Second team color; in many blocks it repeats the first or third team color's arguments or
	 * holds the shared white instance.
	 */
	public static final HashMap<String, Vector4> teamColor2 = new HashMap<String, Vector4>();
	/**
	 * Third team color, written only by the full blocks and always after the other two team colors
	 * for the same key.
	 */
	public static final HashMap<String, Vector4> teamColor3 = new HashMap<String, Vector4>();
	
	/**
	 * Compile-time String constant: javac copies its value into every class that references it, so
	 * a changed value reaches those classes only when they are recompiled too.
	 */
	public static final String ADIDAS_TWITTER_SCREEN_NAME = "adidasfootball";
	/**
	 * The same compile-time inlining applies here as to the constant above.
	 */
	public static final String BRAZUCA_TWITTER_SCREEN_NAME = "brazuca";

	/**
	 * Returns the same five phrases for any teamName, including null, because the argument is
	 * never read. Each call builds a new ArrayList, so a caller may add, remove or sort entries
	 * without changing what the next caller receives. The list doesn't come from the maps, so it
	 * is available before init() has run.
	 */
	public static List<String> getTickerDefaultList(String teamName) {
		ArrayList<String> names = new ArrayList<String>();
		names.add("all in or nothing");
		names.add("back of the net");
		names.add("charge the nation");
		names.add("how far will you go");
		names.add("love me or lose me");
		return names;
	}

	/**
	 * Plain HashMap lookup with no fallback. It returns null before init(), for a key init() never
	 * wrote, for a differently cased key such as "Brazil", and for null. Keys are exact lowercase
	 * strings with spaces removed, e.g. "southkorea" gives "south korea".
	 */
	public static String getBillboardCategory(String teamName) {
		return billboardCategory.get(teamName);
	}
	
	/**
	 * Returns the notificationColor0 entry or null. Only full-block keys are present, so "algeria"
	 * gets the value built from (4, 130, 4, 255), while "austria", which has only primary and
	 * secondary colors, gets null.
	 */
	public static Vector4 getNotificationColor0(String teamName) {
		return notificationColor0.get(teamName);
	}

	/**
	 * Same lookup over notificationColor1. The result can be the shared white or black instance
	 * made in init(), as it is for "algeria" and "belgium" respectively, so several keys can
	 * return the same reference.
	 */
	public static Vector4 getNotificationColor1(String teamName) {
		return notificationColor1.get(teamName);
	}
	
	/**
	 * Lookup over notificationColor2; for most full-block keys it returns the shared white
	 * instance, so two different keys often yield one identical reference.
	 */
	public static Vector4 getNotificationColor2(String teamName) {
		return notificationColor2.get(teamName);
	}
	
	/**
	 * Lookup over notificationColor3; null for any key outside the full blocks, e.g. "sweden", and
	 * for every key before init().
	 */
	public static Vector4 getNotificationColor3(String teamName) {
		return notificationColor3.get(teamName);
	}
	
	/**
	 * Returns the email billboard type for a full-block key, e.g. "colombia" gives
	 * "billboard_common_not_email_alt2"; null for short-list keys and before init().
	 */
	public static String getGmailBillboardType(String teamName) {
		return gmailBillboardType.get(teamName);
	}
	
	/**
	 * Returns the text-message billboard type; its suffix matches the one getGmailBillboardType
	 * returns for the same key, because each full block writes all three type maps with one
	 * suffix.
	 */
	public static String getSMSBillboardType(String teamName) {
		return smsBillboardType.get(teamName);
	}
	
	/**
	 * Missed-call billboard type lookup, null under the same conditions as the other two type
	 * getters.
	 */
	public static String getMissedCallBillboardType(String teamName) {
		return missedCallBillboardType.get(teamName);
	}
	
	/**
	 * Guard for init(). It is read and written only inside the synchronized init(), so the class
	 * lock orders those accesses. It starts false whenever the class is loaded and nothing here
	 * resets it.
	 */
	private static boolean initialized = false;
	
	/**
	 * Fills every map in one pass. The method is synchronized on the class, so a thread calling at
	 * the same moment waits, then returns at the flag check instead of writing the entries twice.
	 * The getters are not synchronized and never call init(), so init() must run before any lookup
	 * or every lookup returns null.
	 */
	public static synchronized void init() {
		
		// Repeat calls return here, so each put runs once per class loading; without this, a later
		// call would overwrite every entry with a value built from the same arguments.
		if (initialized) return;
		// The flag is raised before the first put, while the class lock is still held.
		initialized = true;
		
		// These locals share their names with the static fields and shadow them for the rest of
		// the method. Each holds a reference to the same map object, so every put below writes
		// into the shared static map, not into a copy.
		HashMap<String,Vector4> primaryColor = TeamInfo.primaryColor;
		HashMap<String,Vector4> secondaryColor = TeamInfo.secondaryColor;
		HashMap<String,String> billboardCategory = TeamInfo.billboardCategory;
		HashMap<String,Vector4> notificationColor0 = TeamInfo.notificationColor0;
		HashMap<String,Vector4> notificationColor1 = TeamInfo.notificationColor1;
		HashMap<String,Vector4> notificationColor2 = TeamInfo.notificationColor2;
		HashMap<String,Vector4> notificationColor3 = TeamInfo.notificationColor3;
		HashMap<String, String> gmailBillboardType = TeamInfo.gmailBillboardType;
		HashMap<String, String> smsBillboardType = TeamInfo.smsBillboardType;
		HashMap<String, String> missedCallBillboardType = TeamInfo.missedCallBillboardType;
		HashMap<String, Vector4> teamColor1 = TeamInfo.teamColor1;
		HashMap<String, Vector4> teamColor2 = TeamInfo.teamColor2;
		HashMap<String, Vector4> teamColor3 = TeamInfo.teamColor3;
		
		// Shared instance reused by reference in many white slots below. Entries that pass (255,
		// 255, 255, 255) to fromRGB255 directly, such as several secondaryColor values, come from
		// their own call and are not this object.
		Vector4 white = Vector4.fromRGB255(255, 255, 255, 255);
		// Shared instance for the black slots in the full blocks; the short list passes (0, 0, 0,
		// 255) to fromRGB255 itself, so those entries do not share this object.
		Vector4 black = Vector4.fromRGB255(0, 0, 0, 255);
		
		//adidas
		primaryColor.put("adidas", Vector4.fromRGB255(240, 240, 240, 255));
		// The block written first uses equal-channel arguments (240, 16 and 128) for its primary,
		// secondary and team colors. Its four notification colors and three billboard types carry
		// the same arguments as the "brazil" block below, so notices for this key match brazil's
		// while its primary and team colors differ.
		secondaryColor.put("adidas", Vector4.fromRGB255(16, 16, 16, 255));
		// getBillboardCategory returns "brazil" for this key, making it the only full block whose
		// category names a different key.
		billboardCategory.put("adidas", "brazil");
		notificationColor0.put("adidas", Vector4.fromRGB255(28, 153, 17, 255));
		notificationColor1.put("adidas", Vector4.fromRGB255(255, 242, 0, 255));
		notificationColor2.put("adidas", white);
		notificationColor3.put("adidas", Vector4.fromRGB255(4, 2, 249, 255));
		gmailBillboardType.put("adidas", "billboard_common_not_email");
		smsBillboardType.put("adidas", "billboard_common_not_text");
		missedCallBillboardType.put("adidas", "billboard_common_not_call");
		teamColor1.put("adidas", Vector4.fromRGB255(240, 240, 240, 255));
		teamColor2.put("adidas", Vector4.fromRGB255(16, 16, 16, 255));
		teamColor3.put("adidas", Vector4.fromRGB255(128, 128, 128, 255));


		//Algeria
		primaryColor.put("algeria", Vector4.fromRGB255(255, 0, 0, 255));
		// algeria: two of the four notification slots hold the shared white instance. teamColor1
		// and teamColor3 repeat notificationColor0's (4, 130, 4, 255), each from its own
		// fromRGB255 call, so those entries are equal in arguments but not built from the shared
		// instances.
		secondaryColor.put("algeria", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("algeria", "algeria");
		notificationColor0.put("algeria", Vector4.fromRGB255(4, 130, 4, 255));
		notificationColor1.put("algeria", white);
		notificationColor2.put("algeria", white);
		notificationColor3.put("algeria", Vector4.fromRGB255(248, 2, 4, 255));
		gmailBillboardType.put("algeria", "billboard_common_not_email");
		smsBillboardType.put("algeria", "billboard_common_not_text");
		missedCallBillboardType.put("algeria", "billboard_common_not_call");
		teamColor1.put("algeria", Vector4.fromRGB255(4, 130, 4, 255));
		teamColor2.put("algeria", white);
		teamColor3.put("algeria", Vector4.fromRGB255(4, 130, 4, 255));

		
		//argentina
		primaryColor.put("argentina", Vector4.fromRGB255(51, 204, 255, 255));
		// argentina is the first key written with the _alt1 billboard suffix. teamColor1 and
		// teamColor3 both pass (94, 172, 255, 255), which no notification slot for this key uses,
		// and teamColor2 is the shared white instance.
		secondaryColor.put("argentina", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("argentina", "argentina");
		notificationColor0.put("argentina", Vector4.fromRGB255(59, 137, 220, 255));
		notificationColor1.put("argentina", Vector4.fromRGB255(0, 32, 47, 255));
		notificationColor2.put("argentina", white);
		notificationColor3.put("argentina", white);
		gmailBillboardType.put("argentina", "billboard_common_not_email_alt1");
		smsBillboardType.put("argentina", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("argentina", "billboard_common_not_call_alt1");
		teamColor1.put("argentina", Vector4.fromRGB255(94, 172, 255, 255));
		teamColor2.put("argentina", white);
		teamColor3.put("argentina", Vector4.fromRGB255(94, 172, 255, 255));
		

		//australia
		primaryColor.put("australia", Vector4.fromRGB255(0, 0, 204, 255));
		// australia: notificationColor0 and notificationColor3 both pass (0, 135, 81, 255), and
		// teamColor2 and teamColor3 repeat notificationColor1's (252, 209, 22, 255). Changing one
		// of these numbers for this key means editing each call separately.
		secondaryColor.put("australia", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("australia", "australia");
		notificationColor0.put("australia", Vector4.fromRGB255(0, 135, 81, 255));
		notificationColor1.put("australia", Vector4.fromRGB255(252, 209, 22, 255));
		notificationColor2.put("australia", white);
		notificationColor3.put("australia", Vector4.fromRGB255(0, 135, 81, 255));
		gmailBillboardType.put("australia", "billboard_common_not_email_alt1");
		smsBillboardType.put("australia", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("australia", "billboard_common_not_call_alt1");
		teamColor1.put("australia", Vector4.fromRGB255(0, 135, 81, 255));
		teamColor2.put("australia", Vector4.fromRGB255(252, 209, 22, 255));
		teamColor3.put("australia", Vector4.fromRGB255(252, 209, 22, 255));
		
		//belgium
		primaryColor.put("belgium", Vector4.fromRGB255(255, 0, 0, 255));
		// belgium stores the shared black instance in notificationColor1 and teamColor1 and white
		// in the next two notification slots; teamColor2 and teamColor3 reuse the primaryColor
		// arguments (255, 0, 0, 255).
		secondaryColor.put("belgium", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("belgium", "belgium");
		notificationColor0.put("belgium", Vector4.fromRGB255(224, 188, 16, 255));
		notificationColor1.put("belgium", black);
		notificationColor2.put("belgium", white);
		notificationColor3.put("belgium", white);
		gmailBillboardType.put("belgium", "billboard_common_not_email_alt1");
		smsBillboardType.put("belgium", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("belgium", "billboard_common_not_call_alt1");
		teamColor1.put("belgium", black);
		teamColor2.put("belgium", Vector4.fromRGB255(255, 0, 0, 255));
		teamColor3.put("belgium", Vector4.fromRGB255(255, 0, 0, 255));
		
		//bosnia and herzegovina
		primaryColor.put("bosniaandherzegovina", Vector4.fromRGB255(0, 0, 204, 255));
		// The key has no spaces while the category below keeps them, so callers must pass
		// "bosniaandherzegovina" to every getter.
		secondaryColor.put("bosniaandherzegovina", Vector4.fromRGB255(255, 204, 0, 255));
		// getBillboardCategory("bosniaandherzegovina") returns "bosnia and herzegovina"; passing
		// that spaced string back in as a key returns null.
		billboardCategory.put("bosniaandherzegovina", "bosnia and herzegovina");
		notificationColor0.put("bosniaandherzegovina", Vector4.fromRGB255(0, 35, 149, 255));
		notificationColor1.put("bosniaandherzegovina", Vector4.fromRGB255(254, 203, 0, 255));
		notificationColor2.put("bosniaandherzegovina", white);
		notificationColor3.put("bosniaandherzegovina", white);
		gmailBillboardType.put("bosniaandherzegovina", "billboard_common_not_email");
		smsBillboardType.put("bosniaandherzegovina", "billboard_common_not_text");
		missedCallBillboardType.put("bosniaandherzegovina", "billboard_common_not_call");
		teamColor1.put("bosniaandherzegovina", Vector4.fromRGB255(0, 35, 149, 255));
		teamColor2.put("bosniaandherzegovina", white);
		teamColor3.put("bosniaandherzegovina", Vector4.fromRGB255(0, 35, 149, 255));
		
		//brazil
		primaryColor.put("brazil", Vector4.fromRGB255(0, 0, 255, 255));
		// brazil carries the same notification colors and billboard types as the first block. Its
		// team colors run (255, 242, 0, 255), (4, 2, 249, 255), (255, 242, 0, 255), matching
		// notificationColor1, notificationColor3 and notificationColor1 by arguments.
		secondaryColor.put("brazil", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("brazil", "brazil");
		notificationColor0.put("brazil", Vector4.fromRGB255(28, 153, 17, 255));
		notificationColor1.put("brazil", Vector4.fromRGB255(255, 242, 0, 255));
		notificationColor2.put("brazil", white);
		notificationColor3.put("brazil", Vector4.fromRGB255(4, 2, 249, 255));
		gmailBillboardType.put("brazil", "billboard_common_not_email");
		smsBillboardType.put("brazil", "billboard_common_not_text");
		missedCallBillboardType.put("brazil", "billboard_common_not_call");
		teamColor1.put("brazil", Vector4.fromRGB255(255, 242, 0, 255));
		teamColor2.put("brazil", Vector4.fromRGB255(4, 2, 249, 255));
		teamColor3.put("brazil", Vector4.fromRGB255(255, 242, 0, 255));
		
		//cameroon
		primaryColor.put("cameroon", Vector4.fromRGB255(255, 0, 0, 255));
		// cameroon: teamColor1 and teamColor2 both repeat notificationColor0's (0, 122, 94, 255),
		// and teamColor3 repeats notificationColor3's (205, 17, 38, 255), each through its own
		// fromRGB255 call.
		secondaryColor.put("cameroon", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("cameroon", "cameroon");
		notificationColor0.put("cameroon", Vector4.fromRGB255(0, 122, 94, 255));
		notificationColor1.put("cameroon", Vector4.fromRGB255(252, 224, 56, 255));
		notificationColor2.put("cameroon", white);
		notificationColor3.put("cameroon", Vector4.fromRGB255(205, 17, 38, 255));
		gmailBillboardType.put("cameroon", "billboard_common_not_email");
		smsBillboardType.put("cameroon", "billboard_common_not_text");
		missedCallBillboardType.put("cameroon", "billboard_common_not_call");
		teamColor1.put("cameroon", Vector4.fromRGB255(0, 122, 94, 255));
		teamColor2.put("cameroon", Vector4.fromRGB255(0, 122, 94, 255));
		teamColor3.put("cameroon", Vector4.fromRGB255(205, 17, 38, 255));
		
		//chile
		primaryColor.put("chile", Vector4.fromRGB255(255, 0, 0, 255));
		// chile takes the _alt1 types. Its last two notification slots and teamColor3 share the
		// white instance, while teamColor1 and teamColor2 repeat the primaryColor arguments (255,
		// 0, 0, 255).
		secondaryColor.put("chile", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("chile", "chile");
		notificationColor0.put("chile", Vector4.fromRGB255(225, 48, 48, 255));
		notificationColor1.put("chile", Vector4.fromRGB255(12, 73, 156, 255));
		notificationColor2.put("chile", white);
		notificationColor3.put("chile", white);
		gmailBillboardType.put("chile", "billboard_common_not_email_alt1");
		smsBillboardType.put("chile", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("chile", "billboard_common_not_call_alt1");
		teamColor1.put("chile", Vector4.fromRGB255(255, 0, 0, 255));
		teamColor2.put("chile", Vector4.fromRGB255(255, 0, 0, 255));
		teamColor3.put("chile", white);
		
		//colombia
		primaryColor.put("colombia", Vector4.fromRGB255(255, 204, 0, 255));
		// colombia is the first key written with _alt2 billboard types; teamColor1 and teamColor2
		// repeat notificationColor1's (255, 217, 0, 255).
		secondaryColor.put("colombia", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("colombia", "colombia");
		notificationColor0.put("colombia", Vector4.fromRGB255(12, 72, 155, 255));
		notificationColor1.put("colombia", Vector4.fromRGB255(255, 217, 0, 255));
		notificationColor2.put("colombia", white);
		notificationColor3.put("colombia", Vector4.fromRGB255(252, 2, 4, 255));
		// Only five keys get the _alt2 suffix: colombia, ecuador, france, italy and usa.
		gmailBillboardType.put("colombia", "billboard_common_not_email_alt2");
		smsBillboardType.put("colombia", "billboard_common_not_text_alt2");
		missedCallBillboardType.put("colombia", "billboard_common_not_call_alt2");
		teamColor1.put("colombia", Vector4.fromRGB255(255, 217, 0, 255));
		teamColor2.put("colombia", Vector4.fromRGB255(255, 217, 0, 255));
		teamColor3.put("colombia", white);
		
		//costa rica
		primaryColor.put("costarica", Vector4.fromRGB255(255, 0, 0, 255));
		// costarica: the team colors repeat the first two notification colors, (0, 43, 127, 255)
		// once and then (206, 17, 38, 255) twice, and the spaced category "costa rica" follows the
		// same key-versus-category split as bosniaandherzegovina.
		secondaryColor.put("costarica", Vector4.fromRGB255(51, 153, 255, 255));
		billboardCategory.put("costarica", "costa rica");
		notificationColor0.put("costarica", Vector4.fromRGB255(0, 43, 127, 255));
		notificationColor1.put("costarica", Vector4.fromRGB255(206, 17, 38, 255));
		notificationColor2.put("costarica", white);
		notificationColor3.put("costarica", white);
		gmailBillboardType.put("costarica", "billboard_common_not_email");
		smsBillboardType.put("costarica", "billboard_common_not_text");
		missedCallBillboardType.put("costarica", "billboard_common_not_call");
		teamColor1.put("costarica", Vector4.fromRGB255(0, 43, 127, 255));
		teamColor2.put("costarica", Vector4.fromRGB255(206, 17, 38, 255));
		teamColor3.put("costarica", Vector4.fromRGB255(206, 17, 38, 255));
		
		//cote d ivoire
		primaryColor.put("cotedivoire", Vector4.fromRGB255(0, 153, 0, 255));
		// The key "cotedivoire" drops the apostrophe and spaces, while the category keeps the
		// spaces as "cote d ivoire". The team colors repeat notificationColor0 once and
		// notificationColor1 twice.
		secondaryColor.put("cotedivoire", Vector4.fromRGB255(255, 153, 0, 255));
		billboardCategory.put("cotedivoire", "cote d ivoire");
		notificationColor0.put("cotedivoire", Vector4.fromRGB255(0, 158, 96, 255));
		notificationColor1.put("cotedivoire", Vector4.fromRGB255(247, 127, 0, 255));
		notificationColor2.put("cotedivoire", white);
		notificationColor3.put("cotedivoire", white);
		gmailBillboardType.put("cotedivoire", "billboard_common_not_email");
		smsBillboardType.put("cotedivoire", "billboard_common_not_text");
		missedCallBillboardType.put("cotedivoire", "billboard_common_not_call");
		teamColor1.put("cotedivoire", Vector4.fromRGB255(0, 158, 96, 255));
		teamColor2.put("cotedivoire", Vector4.fromRGB255(247, 127, 0, 255));
		teamColor3.put("cotedivoire", Vector4.fromRGB255(247, 127, 0, 255));
		
		//croatia
		primaryColor.put("croatia", Vector4.fromRGB255(255, 0, 0, 255));
		// croatia: teamColor1 and teamColor2 match notificationColor0 and notificationColor1 by
		// arguments. teamColor3 is the shared white instance, the same object
		// getNotificationColor2("croatia") returns.
		secondaryColor.put("croatia", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("croatia", "croatia");
		notificationColor0.put("croatia", Vector4.fromRGB255(0, 124, 193, 255));
		notificationColor1.put("croatia", Vector4.fromRGB255(236, 28, 46, 255));
		notificationColor2.put("croatia", white);
		notificationColor3.put("croatia", white);
		gmailBillboardType.put("croatia", "billboard_common_not_email");
		smsBillboardType.put("croatia", "billboard_common_not_text");
		missedCallBillboardType.put("croatia", "billboard_common_not_call");
		teamColor1.put("croatia", Vector4.fromRGB255(0, 124, 193, 255));
		teamColor2.put("croatia", Vector4.fromRGB255(236, 28, 46, 255));
		teamColor3.put("croatia", white);
		
		//ecuador
		primaryColor.put("ecuador", Vector4.fromRGB255(255, 255, 0, 255));
		// ecuador uses the _alt2 types. teamColor1 and teamColor3 repeat notificationColor1's
		// (255, 221, 0, 255), and teamColor2 repeats notificationColor0's (3, 77, 161, 255).
		secondaryColor.put("ecuador", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("ecuador", "ecuador");
		notificationColor0.put("ecuador", Vector4.fromRGB255(3, 77, 161, 255));
		notificationColor1.put("ecuador", Vector4.fromRGB255(255, 221, 0, 255));
		notificationColor2.put("ecuador", white);
		notificationColor3.put("ecuador", Vector4.fromRGB255(237, 28, 36, 255));
		gmailBillboardType.put("ecuador", "billboard_common_not_email_alt2");
		smsBillboardType.put("ecuador", "billboard_common_not_text_alt2");
		missedCallBillboardType.put("ecuador", "billboard_common_not_call_alt2");
		teamColor1.put("ecuador", Vector4.fromRGB255(255, 221, 0, 255));
		teamColor2.put("ecuador", Vector4.fromRGB255(3, 77, 161, 255));
		teamColor3.put("ecuador", Vector4.fromRGB255(255, 221, 0, 255));
		
		//england
		primaryColor.put("england", Vector4.fromRGB255(255, 0, 0, 255));
		// secondaryColor here comes from its own fromRGB255(255, 255, 255, 255) call rather than
		// the shared white instance used by the slots below. All three england team colors are
		// that white instance, so the three team lookups return one reference.
		secondaryColor.put("england", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("england", "england");
		notificationColor0.put("england", Vector4.fromRGB255(255, 0, 0, 255));
		notificationColor1.put("england", white);
		notificationColor2.put("england", white);
		notificationColor3.put("england", Vector4.fromRGB255(255, 0, 0, 255));
		gmailBillboardType.put("england", "billboard_common_not_email");
		smsBillboardType.put("england", "billboard_common_not_text");
		missedCallBillboardType.put("england", "billboard_common_not_call");
		teamColor1.put("england", white);
		teamColor2.put("england", white);
		teamColor3.put("england", white);
		
		//france
		primaryColor.put("france", Vector4.fromRGB255(255, 0, 0, 255));
		// france: notificationColor0 passes (0, 40, 142, 255) while teamColor1 and teamColor3 pass
		// (4, 2, 252, 255), so notification and team colors for this key differ in their
		// arguments.
		secondaryColor.put("france", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("france", "france");
		notificationColor0.put("france", Vector4.fromRGB255(0, 40, 142, 255));
		notificationColor1.put("france", white);
		notificationColor2.put("france", white);
		notificationColor3.put("france", Vector4.fromRGB255(255, 0, 0, 255));
		gmailBillboardType.put("france", "billboard_common_not_email_alt2");
		smsBillboardType.put("france", "billboard_common_not_text_alt2");
		missedCallBillboardType.put("france", "billboard_common_not_call_alt2");
		teamColor1.put("france", Vector4.fromRGB255(4, 2, 252, 255));
		teamColor2.put("france", white);
		teamColor3.put("france", Vector4.fromRGB255(4, 2, 252, 255));
		
		//germany
		primaryColor.put("germany", Vector4.fromRGB255(255, 0, 0, 255));
		// germany pairs the shared black instance in notificationColor1 with white in
		// notificationColor2. teamColor1 is white, and teamColor2 and teamColor3 repeat
		// notificationColor0's (218, 16, 16, 255).
		secondaryColor.put("germany", Vector4.fromRGB255(255, 204, 0, 255));
		billboardCategory.put("germany", "germany");
		notificationColor0.put("germany", Vector4.fromRGB255(218, 16, 16, 255));
		notificationColor1.put("germany", black);
		notificationColor2.put("germany", white);
		notificationColor3.put("germany", Vector4.fromRGB255(255, 210, 4, 255));
		gmailBillboardType.put("germany", "billboard_common_not_email_alt1");
		smsBillboardType.put("germany", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("germany", "billboard_common_not_call_alt1");
		teamColor1.put("germany", white);
		teamColor2.put("germany", Vector4.fromRGB255(218, 16, 16, 255));
		teamColor3.put("germany", Vector4.fromRGB255(218, 16, 16, 255));
		
		//ghana
		primaryColor.put("ghana", Vector4.fromRGB255(255, 0, 0, 255));
		// ghana: notificationColor2 is the only white slot, and the three team colors repeat
		// notificationColor0, notificationColor1 and notificationColor3 in that order.
		secondaryColor.put("ghana", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("ghana", "ghana");
		notificationColor0.put("ghana", Vector4.fromRGB255(182, 32, 35, 255));
		notificationColor1.put("ghana", Vector4.fromRGB255(0, 107, 63, 255));
		notificationColor2.put("ghana", white);
		notificationColor3.put("ghana", Vector4.fromRGB255(255, 210, 4, 255));
		gmailBillboardType.put("ghana", "billboard_common_not_email_alt1");
		smsBillboardType.put("ghana", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("ghana", "billboard_common_not_call_alt1");
		teamColor1.put("ghana", Vector4.fromRGB255(182, 32, 35, 255));
		// Same arguments as notificationColor1 two puts above, built by a separate call.
		teamColor2.put("ghana",Vector4.fromRGB255(0, 107, 63, 255));
		teamColor3.put("ghana", Vector4.fromRGB255(255, 210, 4, 255));
		
		//greece
		primaryColor.put("greece", Vector4.fromRGB255(0, 0, 255, 255));
		// greece: notificationColor0 and notificationColor3 both pass (0, 54, 135, 255), yet
		// teamColor3 passes (4, 2, 252, 255), the arguments of france's team colors rather than
		// greece's notifications.
		secondaryColor.put("greece", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("greece", "greece");
		notificationColor0.put("greece", Vector4.fromRGB255(0, 54, 135, 255));
		notificationColor1.put("greece", white);
		notificationColor2.put("greece", white);
		notificationColor3.put("greece", Vector4.fromRGB255(0, 54, 135, 255));
		gmailBillboardType.put("greece", "billboard_common_not_email");
		smsBillboardType.put("greece", "billboard_common_not_text");
		missedCallBillboardType.put("greece", "billboard_common_not_call");
		teamColor1.put("greece", white);
		teamColor2.put("greece", white);
		teamColor3.put("greece", Vector4.fromRGB255(4, 2, 252, 255));
		
		//honduras
		primaryColor.put("honduras", Vector4.fromRGB255(0, 0, 255, 255));
		// honduras repeats (4, 2, 133, 255) in notificationColor0, notificationColor3, teamColor1
		// and teamColor2, four separate fromRGB255 calls that must be edited together to keep them
		// equal.
		secondaryColor.put("honduras", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("honduras", "honduras");
		notificationColor0.put("honduras", Vector4.fromRGB255(4, 2, 133, 255));
		notificationColor1.put("honduras", white);
		notificationColor2.put("honduras", white);
		notificationColor3.put("honduras", Vector4.fromRGB255(4, 2, 133, 255));
		gmailBillboardType.put("honduras", "billboard_common_not_email");
		smsBillboardType.put("honduras", "billboard_common_not_text");
		missedCallBillboardType.put("honduras", "billboard_common_not_call");
		teamColor1.put("honduras", Vector4.fromRGB255(4, 2, 133, 255));
		teamColor2.put("honduras", Vector4.fromRGB255(4, 2, 133, 255));
		teamColor3.put("honduras", white);
		
		//iran
		primaryColor.put("iran", Vector4.fromRGB255(255, 0, 0, 255));
		// iran: notificationColor1's (218, 0, 0, 255) is repeated in teamColor1 and teamColor2,
		// and teamColor3 is the white instance.
		secondaryColor.put("iran", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("iran", "iran");
		notificationColor0.put("iran", Vector4.fromRGB255(64, 157, 86, 255));
		notificationColor1.put("iran", Vector4.fromRGB255(218, 0, 0, 255));
		notificationColor2.put("iran", white);
		notificationColor3.put("iran", white);
		gmailBillboardType.put("iran", "billboard_common_not_email_alt1");
		smsBillboardType.put("iran", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("iran", "billboard_common_not_call_alt1");
		teamColor1.put("iran", Vector4.fromRGB255(218, 0, 0, 255));
		teamColor2.put("iran", Vector4.fromRGB255(218, 0, 0, 255));
		teamColor3.put("iran", white);
		
		//italy
		primaryColor.put("italy", Vector4.fromRGB255(255, 0, 0, 255));
		// italy is the only full block whose notificationColor0 is the shared white instance.
		secondaryColor.put("italy", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("italy", "italy");
		notificationColor0.put("italy", white);
		notificationColor1.put("italy", Vector4.fromRGB255(69, 101, 181, 255));
		// Not white here, one of three such blocks along with japan and portugal; it passes the
		// same arguments as algeria's notificationColor0, (4, 130, 4, 255).
		notificationColor2.put("italy", Vector4.fromRGB255(4, 130, 4, 255));
		notificationColor3.put("italy", white);
		gmailBillboardType.put("italy", "billboard_common_not_email_alt2");
		smsBillboardType.put("italy", "billboard_common_not_text_alt2");
		missedCallBillboardType.put("italy", "billboard_common_not_call_alt2");
		teamColor1.put("italy", Vector4.fromRGB255(0, 84, 167, 255));
		teamColor2.put("italy", white);
		teamColor3.put("italy", Vector4.fromRGB255(0, 84, 167, 255));
		
		//japan
		primaryColor.put("japan", Vector4.fromRGB255(255, 0, 0, 255));
		// japan puts its own values in the first three notification slots: (69, 101, 181, 255),
		// (9, 0, 29, 255) and (252, 2, 4, 255). notificationColor3 is the white instance, and
		// teamColor1 and teamColor3 both pass (61, 79, 151, 255).
		secondaryColor.put("japan", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("japan", "japan");
		notificationColor0.put("japan", Vector4.fromRGB255(69, 101, 181, 255));
		notificationColor1.put("japan", Vector4.fromRGB255(9, 0, 29, 255));
		// The notificationColor2 slot, which most blocks fill with white, gets its own value for
		// japan.
		notificationColor2.put("japan", Vector4.fromRGB255(252, 2, 4, 255));
		notificationColor3.put("japan", white);
		gmailBillboardType.put("japan", "billboard_common_not_email");
		smsBillboardType.put("japan", "billboard_common_not_text");
		missedCallBillboardType.put("japan", "billboard_common_not_call");
		teamColor1.put("japan", Vector4.fromRGB255(61, 79, 151, 255));
		teamColor2.put("japan", Vector4.fromRGB255(255, 0, 0, 255));
		teamColor3.put("japan", Vector4.fromRGB255(61, 79, 151, 255));
		
		//mexico
		primaryColor.put("mexico", Vector4.fromRGB255(255, 0, 0, 255));
		// mexico: teamColor1 and teamColor3 pass (0, 104, 71, 255), which differs from
		// notificationColor0's (0, 70, 37, 255), and teamColor2 repeats notificationColor1's
		// arguments.
		secondaryColor.put("mexico", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("mexico", "mexico");
		notificationColor0.put("mexico", Vector4.fromRGB255(0, 70, 37, 255));
		notificationColor1.put("mexico", Vector4.fromRGB255(206, 17, 38, 255));
		notificationColor2.put("mexico", white);
		notificationColor3.put("mexico", white);
		gmailBillboardType.put("mexico", "billboard_common_not_email_alt1");
		smsBillboardType.put("mexico", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("mexico", "billboard_common_not_call_alt1");
		teamColor1.put("mexico", Vector4.fromRGB255(0, 104, 71, 255));
		teamColor2.put("mexico", Vector4.fromRGB255(206, 17, 38, 255));
		teamColor3.put("mexico", Vector4.fromRGB255(0, 104, 71, 255));
		
		//netherlands
		primaryColor.put("netherlands", Vector4.fromRGB255(255, 0, 0, 255));
		// netherlands writes the same (230, 101, 52, 255) into all three team colors, each through
		// its own call, and different values into the notification slots.
		secondaryColor.put("netherlands", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("netherlands", "netherlands");
		notificationColor0.put("netherlands", Vector4.fromRGB255(16, 127, 187, 255));
		notificationColor1.put("netherlands", Vector4.fromRGB255(255, 139, 15, 255));
		notificationColor2.put("netherlands", white);
		notificationColor3.put("netherlands", white);
		gmailBillboardType.put("netherlands", "billboard_common_not_email_alt1");
		smsBillboardType.put("netherlands", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("netherlands", "billboard_common_not_call_alt1");
		teamColor1.put("netherlands", Vector4.fromRGB255(230, 101, 52, 255));
		teamColor2.put("netherlands", Vector4.fromRGB255(230, 101, 52, 255));
		teamColor3.put("netherlands", Vector4.fromRGB255(230, 101, 52, 255));
		
		//nigeria
		primaryColor.put("nigeria", Vector4.fromRGB255(0, 153, 0, 255));
		// nigeria, like portugal, stores the shared black instance in notificationColor0.
		// teamColor1 and teamColor2 pass (4, 130, 4, 255), while notificationColor1 passes (2,
		// 116, 84, 255).
		secondaryColor.put("nigeria", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("nigeria", "nigeria");
		// Shared black instance, so getNotificationColor0("nigeria") and
		// getNotificationColor0("portugal") return one reference.
		notificationColor0.put("nigeria", black);
		notificationColor1.put("nigeria", Vector4.fromRGB255(2, 116, 84, 255));
		notificationColor2.put("nigeria", white);
		notificationColor3.put("nigeria", white);
		gmailBillboardType.put("nigeria", "billboard_common_not_email_alt1");
		smsBillboardType.put("nigeria", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("nigeria", "billboard_common_not_call_alt1");
		teamColor1.put("nigeria", Vector4.fromRGB255(4, 130, 4, 255));
		teamColor2.put("nigeria", Vector4.fromRGB255(4, 130, 4, 255));
		teamColor3.put("nigeria", white);
		
		//portugal
		primaryColor.put("portugal", Vector4.fromRGB255(0, 153, 0, 255));
		// portugal: the black instance in notificationColor0, (35, 145, 60, 255) in
		// notificationColor2 instead of white, and team colors (0, 98, 51, 255) twice, then (220,
		// 36, 31, 255).
		secondaryColor.put("portugal", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("portugal", "portugal");
		notificationColor0.put("portugal", black);
		notificationColor1.put("portugal", Vector4.fromRGB255(236, 28, 46, 255));
		notificationColor2.put("portugal", Vector4.fromRGB255(35, 145, 60, 255));
		notificationColor3.put("portugal", white);
		gmailBillboardType.put("portugal", "billboard_common_not_email_alt1");
		smsBillboardType.put("portugal", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("portugal", "billboard_common_not_call_alt1");
		teamColor1.put("portugal", Vector4.fromRGB255(0, 98, 51, 255));
		teamColor2.put("portugal", Vector4.fromRGB255(0, 98, 51, 255));
		teamColor3.put("portugal", Vector4.fromRGB255(220, 36, 31, 255));
		
		//russia
		primaryColor.put("russia", Vector4.fromRGB255(255, 0, 0, 255));
		// russia repeats (255, 0, 0, 255) across primaryColor, notificationColor1 and all three
		// team colors, each from its own call.
		secondaryColor.put("russia", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("russia", "russia");
		notificationColor0.put("russia", Vector4.fromRGB255(64, 98, 158, 255));
		notificationColor1.put("russia", Vector4.fromRGB255(255, 0, 0, 255));
		notificationColor2.put("russia", white);
		notificationColor3.put("russia", white);
		gmailBillboardType.put("russia", "billboard_common_not_email_alt1");
		smsBillboardType.put("russia", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("russia", "billboard_common_not_call_alt1");
		teamColor1.put("russia", Vector4.fromRGB255(255, 0, 0, 255));
		teamColor2.put("russia", Vector4.fromRGB255(255, 0, 0, 255));
		teamColor3.put("russia", Vector4.fromRGB255(255, 0, 0, 255));
		
		//south korea
		primaryColor.put("southkorea", Vector4.fromRGB255(255, 0, 0, 255));
		// southkorea: the category gets the space back as "south korea". teamColor1 and teamColor2
		// pass (0, 52, 120, 255), and teamColor3 passes (198, 12, 48, 255).
		secondaryColor.put("southkorea", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("southkorea", "south korea");
		notificationColor0.put("southkorea", Vector4.fromRGB255(16, 24, 118, 255));
		notificationColor1.put("southkorea", Vector4.fromRGB255(252, 2, 4, 255));
		notificationColor2.put("southkorea", white);
		notificationColor3.put("southkorea", white);
		gmailBillboardType.put("southkorea", "billboard_common_not_email_alt1");
		smsBillboardType.put("southkorea", "billboard_common_not_text_alt1");
		missedCallBillboardType.put("southkorea", "billboard_common_not_call_alt1");
		teamColor1.put("southkorea", Vector4.fromRGB255(0, 52, 120, 255));
		teamColor2.put("southkorea", Vector4.fromRGB255(0, 52, 120, 255));
		teamColor3.put("southkorea", Vector4.fromRGB255(198, 12, 48, 255));
		
		//spain
		primaryColor.put("spain", Vector4.fromRGB255(255, 255, 0, 255));
		// spain: black in notificationColor1, and team colors alternate notificationColor0's (213,
		// 48, 48, 255) with notificationColor3's (247, 220, 39, 255).
		secondaryColor.put("spain", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("spain", "spain");
		notificationColor0.put("spain", Vector4.fromRGB255(213, 48, 48, 255));
		notificationColor1.put("spain", black);
		notificationColor2.put("spain", white);
		notificationColor3.put("spain", Vector4.fromRGB255(247, 220, 39, 255));
		// spain is the only key given the _alt3 suffix, and the text-message and missed-call
		// entries below keep it.
		gmailBillboardType.put("spain", "billboard_common_not_email_alt3");
		smsBillboardType.put("spain", "billboard_common_not_text_alt3");
		missedCallBillboardType.put("spain", "billboard_common_not_call_alt3");
		teamColor1.put("spain", Vector4.fromRGB255(213, 48, 48, 255));
		teamColor2.put("spain", Vector4.fromRGB255(247, 220, 39, 255));
		teamColor3.put("spain", Vector4.fromRGB255(213, 48, 48, 255));
		
		//switzerland
		primaryColor.put("switzerland", Vector4.fromRGB255(255, 0, 0, 255));
		// switzerland puts (213, 43, 30, 255) into notificationColor0, notificationColor3 and all
		// three team colors, five separate calls.
		secondaryColor.put("switzerland", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("switzerland", "switzerland");
		notificationColor0.put("switzerland", Vector4.fromRGB255(213, 43, 30, 255));
		notificationColor1.put("switzerland", white);
		notificationColor2.put("switzerland", white);
		notificationColor3.put("switzerland", Vector4.fromRGB255(213, 43, 30, 255));
		gmailBillboardType.put("switzerland", "billboard_common_not_email");
		smsBillboardType.put("switzerland", "billboard_common_not_text");
		missedCallBillboardType.put("switzerland", "billboard_common_not_call");
		teamColor1.put("switzerland", Vector4.fromRGB255(213, 43, 30, 255));
		teamColor2.put("switzerland", Vector4.fromRGB255(213, 43, 30, 255));
		teamColor3.put("switzerland", Vector4.fromRGB255(213, 43, 30, 255));
		
		//uruguay
		primaryColor.put("uruguay", Vector4.fromRGB255(0, 0, 255, 255));
		// uruguay: the team colors use (59, 137, 220, 255), the same arguments as argentina's
		// notificationColor0, with white in teamColor2.
		secondaryColor.put("uruguay", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("uruguay", "uruguay");
		notificationColor0.put("uruguay", Vector4.fromRGB255(6, 118, 185, 255));
		notificationColor1.put("uruguay", white);
		notificationColor2.put("uruguay", white);
		notificationColor3.put("uruguay", Vector4.fromRGB255(6, 118, 185, 255));
		gmailBillboardType.put("uruguay", "billboard_common_not_email");
		smsBillboardType.put("uruguay", "billboard_common_not_text");
		missedCallBillboardType.put("uruguay", "billboard_common_not_call");
		teamColor1.put("uruguay", Vector4.fromRGB255(59, 137, 220, 255));
		teamColor2.put("uruguay", white);
		teamColor3.put("uruguay", Vector4.fromRGB255(59, 137, 220, 255));
		
		//usa
		primaryColor.put("usa", Vector4.fromRGB255(0, 0, 255, 255));
		// usa is the last full block and uses _alt2 types. Its team colors (0, 40, 104, 255),
		// white and (191, 10, 48, 255) differ in their arguments from its notification colors (26,
		// 45, 67, 255) and (163, 0, 54, 255).
		secondaryColor.put("usa", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("usa", "usa");
		notificationColor0.put("usa", Vector4.fromRGB255(26, 45, 67, 255));
		notificationColor1.put("usa", white);
		notificationColor2.put("usa", white);
		notificationColor3.put("usa", Vector4.fromRGB255(163, 0, 54, 255));
		gmailBillboardType.put("usa", "billboard_common_not_email_alt2");
		smsBillboardType.put("usa", "billboard_common_not_text_alt2");
		missedCallBillboardType.put("usa", "billboard_common_not_call_alt2");
		teamColor1.put("usa", Vector4.fromRGB255(0, 40, 104, 255));
		// Shared white instance, the same reference notificationColor1 and notificationColor2 hold
		// for this key.
		teamColor2.put("usa",  white);
		teamColor3.put("usa", Vector4.fromRGB255(191, 10, 48, 255));		
		
		
		//other nations: primary/secondary colors and billboard category only
		primaryColor.put("afghanistan", Vector4.fromRGB255(204, 0, 0, 255));
		// Each key from here gets three puts and nothing else. For any of them
		// getBillboardCategory returns the key itself, e.g. "afghanistan"; every notification and
		// billboard type getter returns null, and the team color maps hold nothing for them.
		secondaryColor.put("afghanistan", Vector4.fromRGB255(0, 102, 0, 255));
		billboardCategory.put("afghanistan", "afghanistan");
		primaryColor.put("albania", Vector4.fromRGB255(204, 0, 0, 255));
		// The (0, 0, 0, 255) secondary values in this list come from their own fromRGB255 calls
		// and are not the black instance declared above.
		secondaryColor.put("albania", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("albania", "albania");
		primaryColor.put("americansamoa", Vector4.fromRGB255(0, 0, 204, 255));
		secondaryColor.put("americansamoa", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("americansamoa", "americansamoa");
		primaryColor.put("andorra", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("andorra", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("andorra", "andorra");
		primaryColor.put("anguilla", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("anguilla", Vector4.fromRGB255(255, 153, 0, 255));
		billboardCategory.put("anguilla", "anguilla");
		primaryColor.put("antiguaandbarbuda", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("antiguaandbarbuda", Vector4.fromRGB255(51, 204, 255, 255));
		billboardCategory.put("antiguaandbarbuda", "antiguaandbarbuda");
		primaryColor.put("armenia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("armenia", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("armenia", "armenia");
		primaryColor.put("aruba", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("aruba", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("aruba", "aruba");
		primaryColor.put("austria", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("austria", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("austria", "austria");
		primaryColor.put("azerbaijan", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("azerbaijan", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("azerbaijan", "azerbaijan");
		primaryColor.put("bahamas", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("bahamas", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("bahamas", "bahamas");
		primaryColor.put("bahrain", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("bahrain", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("bahrain", "bahrain");
		primaryColor.put("bangladesh", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("bangladesh", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("bangladesh", "bangladesh");
		primaryColor.put("barbados", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("barbados", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("barbados", "barbados");
		primaryColor.put("belarus", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("belarus", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("belarus", "belarus");
		primaryColor.put("belize", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("belize", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("belize", "belize");
		primaryColor.put("benin", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("benin", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("benin", "benin");
		primaryColor.put("bermuda", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("bermuda", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("bermuda", "bermuda");
		primaryColor.put("bhutan", Vector4.fromRGB255(255, 204, 0, 255));
		secondaryColor.put("bhutan", Vector4.fromRGB255(255, 102, 0, 255));
		billboardCategory.put("bhutan", "bhutan");
		primaryColor.put("bolivia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("bolivia", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("bolivia", "bolivia");
		primaryColor.put("botswana", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("botswana", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("botswana", "botswana");
		primaryColor.put("britishvirginislands", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("britishvirginislands", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("britishvirginislands", "britishvirginislands");
		primaryColor.put("bruneidarussalam", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("bruneidarussalam", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("bruneidarussalam", "bruneidarussalam");
		primaryColor.put("bulgaria", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("bulgaria", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("bulgaria", "bulgaria");
		primaryColor.put("burkinafaso", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("burkinafaso", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("burkinafaso", "burkinafaso");
		primaryColor.put("burundi", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("burundi", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("burundi", "burundi");
		primaryColor.put("cambodia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("cambodia", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("cambodia", "cambodia");
		primaryColor.put("canada", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("canada", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("canada", "canada");
		primaryColor.put("capeverde", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("capeverde", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("capeverde", "capeverde");
		primaryColor.put("caymanislands", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("caymanislands", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("caymanislands", "caymanislands");
		primaryColor.put("centralafricanrepublic", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("centralafricanrepublic", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("centralafricanrepublic", "centralafricanrepublic");
		primaryColor.put("chad", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("chad", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("chad", "chad");
		primaryColor.put("china", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("china", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("china", "china");
		primaryColor.put("comoros", Vector4.fromRGB255(0, 204, 0, 255));
		secondaryColor.put("comoros", Vector4.fromRGB255(255, 204, 0, 255));
		billboardCategory.put("comoros", "comoros");
		// "congo" and "congodr" are distinct keys with different entries; HashMap matches whole
		// strings, so a lookup under one never reaches the other.
		primaryColor.put("congo", Vector4.fromRGB255(255, 255, 0, 255));
		secondaryColor.put("congo", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("congo", "congo");
		primaryColor.put("congodr", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("congodr", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("congodr", "congodr");
		primaryColor.put("cookislands", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("cookislands", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("cookislands", "cookislands");
		primaryColor.put("cuba", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("cuba", Vector4.fromRGB255(51, 153, 255, 255));
		billboardCategory.put("cuba", "cuba");
		primaryColor.put("curacao", Vector4.fromRGB255(0, 0, 204, 255));
		secondaryColor.put("curacao", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("curacao", "curacao");
		primaryColor.put("cyprus", Vector4.fromRGB255(255, 153, 0, 255));
		secondaryColor.put("cyprus", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("cyprus", "cyprus");
		primaryColor.put("czech", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("czech", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("czech", "czech");
		primaryColor.put("denmark", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("denmark", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("denmark", "denmark");
		primaryColor.put("djibouti", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("djibouti", Vector4.fromRGB255(51, 204, 255, 255));
		billboardCategory.put("djibouti", "djibouti");
		primaryColor.put("dominica", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("dominica", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("dominica", "dominica");
		primaryColor.put("dominicanrepublic", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("dominicanrepublic", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("dominicanrepublic", "dominicanrepublic");
		primaryColor.put("egypt", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("egypt", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("egypt", "egypt");
		primaryColor.put("elsalvador", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("elsalvador", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("elsalvador", "elsalvador");
		primaryColor.put("equatorialguinea", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("equatorialguinea", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("equatorialguinea", "equatorialguinea");
		primaryColor.put("eritrea", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("eritrea", Vector4.fromRGB255(51, 204, 255, 255));
		billboardCategory.put("eritrea", "eritrea");
		primaryColor.put("estonia", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("estonia", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("estonia", "estonia");
		primaryColor.put("ethiopia", Vector4.fromRGB255(0, 204, 0, 255));
		secondaryColor.put("ethiopia", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("ethiopia", "ethiopia");
		primaryColor.put("faroeislands", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("faroeislands", Vector4.fromRGB255(51, 153, 255, 255));
		billboardCategory.put("faroeislands", "faroeislands");
		primaryColor.put("fiji", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("fiji", Vector4.fromRGB255(51, 204, 255, 255));
		billboardCategory.put("fiji", "fiji");
		primaryColor.put("finland", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("finland", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("finland", "finland");
		primaryColor.put("frenchpolynesia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("frenchpolynesia", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("frenchpolynesia", "frenchpolynesia");
		primaryColor.put("fyrmacedonia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("fyrmacedonia", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("fyrmacedonia", "fyrmacedonia");
		primaryColor.put("gabon", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("gabon", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("gabon", "gabon");
		primaryColor.put("gambia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("gambia", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("gambia", "gambia");
		primaryColor.put("georgia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("georgia", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("georgia", "georgia");
		primaryColor.put("gibraltar", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("gibraltar", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("gibraltar", "gibraltar");
		primaryColor.put("greenland", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("greenland", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("greenland", "greenland");
		primaryColor.put("grenada", Vector4.fromRGB255(255, 255, 0, 255));
		secondaryColor.put("grenada", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("grenada", "grenada");
		primaryColor.put("guadeloupe", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("guadeloupe", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("guadeloupe", "guadeloupe");
		primaryColor.put("guam", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("guam", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("guam", "guam");
		primaryColor.put("guatemala", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("guatemala", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("guatemala", "guatemala");
		primaryColor.put("guinea", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("guinea", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("guinea", "guinea");
		primaryColor.put("guineabissau", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("guineabissau", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("guineabissau", "guineabissau");
		primaryColor.put("guyana", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("guyana", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("guyana", "guyana");
		primaryColor.put("haiti", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("haiti", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("haiti", "haiti");
		primaryColor.put("hongkong", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("hongkong", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("hongkong", "hongkong");
		primaryColor.put("hungary", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("hungary", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("hungary", "hungary");
		primaryColor.put("iceland", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("iceland", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("iceland", "iceland");
		primaryColor.put("india", Vector4.fromRGB255(0, 204, 0, 255));
		secondaryColor.put("india", Vector4.fromRGB255(255, 153, 0, 255));
		billboardCategory.put("india", "india");
		primaryColor.put("indonesia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("indonesia", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("indonesia", "indonesia");
		primaryColor.put("iraq", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("iraq", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("iraq", "iraq");
		primaryColor.put("ireland", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("ireland", Vector4.fromRGB255(255, 102, 0, 255));
		billboardCategory.put("ireland", "ireland");
		primaryColor.put("israel", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("israel", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("israel", "israel");
		primaryColor.put("jamaica", Vector4.fromRGB255(255, 255, 0, 255));
		secondaryColor.put("jamaica", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("jamaica", "jamaica");
		primaryColor.put("jordan", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("jordan", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("jordan", "jordan");
		primaryColor.put("kazakhstan", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("kazakhstan", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("kazakhstan", "kazakhstan");
		primaryColor.put("kenya", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("kenya", Vector4.fromRGB255(0, 102, 0, 255));
		billboardCategory.put("kenya", "kenya");
		// koreadpr is its own key; only "southkorea" has the full thirteen entries, so
		// notification lookups for "koreadpr" return null.
		primaryColor.put("koreadpr", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("koreadpr", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("koreadpr", "koreadpr");
		primaryColor.put("kuwait", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("kuwait", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("kuwait", "kuwait");
		primaryColor.put("kyrgyzstan", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("kyrgyzstan", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("kyrgyzstan", "kyrgyzstan");
		primaryColor.put("laos", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("laos", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("laos", "laos");
		primaryColor.put("latvia", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("latvia", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("latvia", "latvia");
		primaryColor.put("lebanon", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("lebanon", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("lebanon", "lebanon");
		primaryColor.put("lesotho", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("lesotho", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("lesotho", "lesotho");
		primaryColor.put("liberia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("liberia", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("liberia", "liberia");
		primaryColor.put("libya", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("libya", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("libya", "libya");
		primaryColor.put("liechtenstein", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("liechtenstein", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("liechtenstein", "liechtenstein");
		primaryColor.put("lithuania", Vector4.fromRGB255(255, 255, 0, 255));
		secondaryColor.put("lithuania", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("lithuania", "lithuania");
		primaryColor.put("luxembourg", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("luxembourg", Vector4.fromRGB255(51, 204, 255, 255));
		billboardCategory.put("luxembourg", "luxembourg");
		primaryColor.put("macau", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("macau", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("macau", "macau");
		primaryColor.put("madagascar", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("madagascar", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("madagascar", "madagascar");
		primaryColor.put("malawi", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("malawi", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("malawi", "malawi");
		primaryColor.put("malaysia", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("malaysia", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("malaysia", "malaysia");
		primaryColor.put("maldives", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("maldives", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("maldives", "maldives");
		primaryColor.put("mali", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("mali", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("mali", "mali");
		primaryColor.put("malta", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("malta", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("malta", "malta");
		primaryColor.put("marshallislands", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("marshallislands", Vector4.fromRGB255(255, 102, 0, 255));
		billboardCategory.put("marshallislands", "marshallislands");
		primaryColor.put("martinique", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("martinique", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("martinique", "martinique");
		primaryColor.put("mauritania", Vector4.fromRGB255(255, 204, 0, 255));
		secondaryColor.put("mauritania", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("mauritania", "mauritania");
		primaryColor.put("mauritius", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("mauritius", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("mauritius", "mauritius");
		primaryColor.put("mayotte", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("mayotte", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("mayotte", "mayotte");
		primaryColor.put("moldova", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("moldova", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("moldova", "moldova");
		primaryColor.put("monaco", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("monaco", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("monaco", "monaco");
		primaryColor.put("mongolia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("mongolia", Vector4.fromRGB255(51, 204, 255, 255));
		billboardCategory.put("mongolia", "mongolia");
		primaryColor.put("montenegro", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("montenegro", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("montenegro", "montenegro");
		primaryColor.put("montserrat", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("montserrat", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("montserrat", "montserrat");
		primaryColor.put("morocco", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("morocco", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("morocco", "morocco");
		primaryColor.put("mozambique", Vector4.fromRGB255(255, 255, 0, 255));
		secondaryColor.put("mozambique", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("mozambique", "mozambique");
		primaryColor.put("mynamar", Vector4.fromRGB255(255, 204, 0, 255));
		secondaryColor.put("mynamar", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("mynamar", "mynamar");
		primaryColor.put("namibia", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("namibia", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("namibia", "namibia");
		primaryColor.put("nepal", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("nepal", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("nepal", "nepal");
		// netherlandsantilles is its own key, separate from "netherlands"; it has only the three
		// short-list entries and no notification or team colors.
		primaryColor.put("netherlandsantilles", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("netherlandsantilles", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("netherlandsantilles", "netherlandsantilles");
		primaryColor.put("newcaledonia", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("newcaledonia", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("newcaledonia", "newcaledonia");
		primaryColor.put("newzealand", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("newzealand", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("newzealand", "newzealand");
		primaryColor.put("nicaragua", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("nicaragua", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("nicaragua", "nicaragua");
		primaryColor.put("niger", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("niger", Vector4.fromRGB255(255, 102, 0, 255));
		billboardCategory.put("niger", "niger");
		primaryColor.put("northernireland", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("northernireland", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("northernireland", "northernireland");
		primaryColor.put("northernmarianaislands", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("northernmarianaislands", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("northernmarianaislands", "northernmarianaislands");
		primaryColor.put("norway", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("norway", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("norway", "norway");
		primaryColor.put("oman", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("oman", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("oman", "oman");
		primaryColor.put("pakistan", Vector4.fromRGB255(0, 102, 0, 255));
		secondaryColor.put("pakistan", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("pakistan", "pakistan");
		primaryColor.put("palau", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("palau", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("palau", "palau");
		primaryColor.put("palestine", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("palestine", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("palestine", "palestine");
		primaryColor.put("panama", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("panama", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("panama", "panama");
		primaryColor.put("papuanewguinea", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("papuanewguinea", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("papuanewguinea", "papuanewguinea");
		primaryColor.put("paraguay", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("paraguay", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("paraguay", "paraguay");
		primaryColor.put("peru", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("peru", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("peru", "peru");
		primaryColor.put("philippines", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("philippines", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("philippines", "philippines");
		primaryColor.put("poland", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("poland", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("poland", "poland");
		primaryColor.put("puertorico", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("puertorico", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("puertorico", "puertorico");
		primaryColor.put("qatar", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("qatar", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("qatar", "qatar");
		primaryColor.put("romania", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("romania", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("romania", "romania");
		primaryColor.put("rwanda", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("rwanda", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("rwanda", "rwanda");
		primaryColor.put("saintlucia", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("saintlucia", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("saintlucia", "saintlucia");
		primaryColor.put("samoa", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("samoa", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("samoa", "samoa");
		primaryColor.put("sanmarino", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("sanmarino", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("sanmarino", "sanmarino");
		primaryColor.put("saotomeandprincipe", Vector4.fromRGB255(0, 204, 0, 255));
		secondaryColor.put("saotomeandprincipe", Vector4.fromRGB255(255, 204, 0, 255));
		billboardCategory.put("saotomeandprincipe", "saotomeandprincipe");
		primaryColor.put("saudiarabia", Vector4.fromRGB255(0, 102, 0, 255));
		secondaryColor.put("saudiarabia", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("saudiarabia", "saudiarabia");
		primaryColor.put("scotland", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("scotland", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("scotland", "scotland");
		primaryColor.put("senegal", Vector4.fromRGB255(0, 204, 0, 255));
		secondaryColor.put("senegal", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("senegal", "senegal");
		primaryColor.put("serbia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("serbia", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("serbia", "serbia");
		primaryColor.put("seychelles", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("seychelles", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("seychelles", "seychelles");
		primaryColor.put("sierraleone", Vector4.fromRGB255(0, 204, 0, 255));
		secondaryColor.put("sierraleone", Vector4.fromRGB255(51, 153, 255, 255));
		billboardCategory.put("sierraleone", "sierraleone");
		primaryColor.put("singapore", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("singapore", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("singapore", "singapore");
		primaryColor.put("slovakia", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("slovakia", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("slovakia", "slovakia");
		primaryColor.put("slovenia", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("slovenia", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("slovenia", "slovenia");
		primaryColor.put("solomonislands", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("solomonislands", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("solomonislands", "solomonislands");
		primaryColor.put("somalia", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("somalia", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("somalia", "somalia");
		primaryColor.put("southafrica", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("southafrica", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("southafrica", "southafrica");
		primaryColor.put("srilanka", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("srilanka", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("srilanka", "srilanka");
		primaryColor.put("stkittsandnevis", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("stkittsandnevis", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("stkittsandnevis", "stkittsandnevis");
		primaryColor.put("stpierreandmiquelon", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("stpierreandmiquelon", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("stpierreandmiquelon", "stpierreandmiquelon");
		primaryColor.put("stvincentandthegrenadines", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("stvincentandthegrenadines", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("stvincentandthegrenadines", "stvincentandthegrenadines");
		primaryColor.put("sudan", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("sudan", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("sudan", "sudan");
		primaryColor.put("suriname", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("suriname", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("suriname", "suriname");
		primaryColor.put("swaziland", Vector4.fromRGB255(204, 0, 0, 255));
		secondaryColor.put("swaziland", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("swaziland", "swaziland");
		primaryColor.put("sweden", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("sweden", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("sweden", "sweden");
		primaryColor.put("syria", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("syria", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("syria", "syria");
		primaryColor.put("tahiti", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("tahiti", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("tahiti", "tahiti");
		primaryColor.put("taiwan", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("taiwan", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("taiwan", "taiwan");
		primaryColor.put("tajikistan", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("tajikistan", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("tajikistan", "tajikistan");
		primaryColor.put("tanzania", Vector4.fromRGB255(0, 204, 0, 255));
		secondaryColor.put("tanzania", Vector4.fromRGB255(51, 204, 255, 255));
		billboardCategory.put("tanzania", "tanzania");
		primaryColor.put("thailand", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("thailand", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("thailand", "thailand");
		primaryColor.put("timorleste", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("timorleste", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("timorleste", "timorleste");
		primaryColor.put("togo", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("togo", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("togo", "togo");
		primaryColor.put("tonga", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("tonga", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("tonga", "tonga");
		primaryColor.put("trinidadandtobago", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("trinidadandtobago", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("trinidadandtobago", "trinidadandtobago");
		primaryColor.put("tunisia", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("tunisia", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("tunisia", "tunisia");
		primaryColor.put("turkey", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("turkey", Vector4.fromRGB255(255, 255, 255, 255));
		billboardCategory.put("turkey", "turkey");
		primaryColor.put("turkmenistan", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("turkmenistan", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("turkmenistan", "turkmenistan");
		primaryColor.put("turksandcaicos", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("turksandcaicos", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("turksandcaicos", "turksandcaicos");
		primaryColor.put("uganda", Vector4.fromRGB255(255, 255, 0, 255));
		secondaryColor.put("uganda", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("uganda", "uganda");
		primaryColor.put("ukraine", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("ukraine", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("ukraine", "ukraine");
		primaryColor.put("unitedarabemirates", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("unitedarabemirates", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("unitedarabemirates", "unitedarabemirates");
		// unitedkingdom is a separate key from england, scotland, wales and northernireland. No
		// lookup falls back to another key, so "unitedkingdom" has no notification colors even
		// though "england" does.
		primaryColor.put("unitedkingdom", Vector4.fromRGB255(0, 0, 255, 255));
		secondaryColor.put("unitedkingdom", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("unitedkingdom", "unitedkingdom");
		primaryColor.put("usvirginislands", Vector4.fromRGB255(51, 204, 255, 255));
		secondaryColor.put("usvirginislands", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("usvirginislands", "usvirginislands");
		primaryColor.put("uzbekistan", Vector4.fromRGB255(51, 153, 255, 255));
		secondaryColor.put("uzbekistan", Vector4.fromRGB255(0, 204, 0, 255));
		billboardCategory.put("uzbekistan", "uzbekistan");
		primaryColor.put("vanuatu", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("vanuatu", Vector4.fromRGB255(0, 153, 0, 255));
		billboardCategory.put("vanuatu", "vanuatu");
		primaryColor.put("venezuela", Vector4.fromRGB255(255, 255, 0, 255));
		secondaryColor.put("venezuela", Vector4.fromRGB255(0, 0, 255, 255));
		billboardCategory.put("venezuela", "venezuela");
		primaryColor.put("vietnam", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("vietnam", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("vietnam", "vietnam");
		primaryColor.put("wales", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("wales", Vector4.fromRGB255(255, 0, 0, 255));
		billboardCategory.put("wales", "wales");
		primaryColor.put("yemen", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("yemen", Vector4.fromRGB255(0, 0, 0, 255));
		billboardCategory.put("yemen", "yemen");
		primaryColor.put("zambia", Vector4.fromRGB255(0, 153, 0, 255));
		secondaryColor.put("zambia", Vector4.fromRGB255(204, 0, 0, 255));
		billboardCategory.put("zambia", "zambia");
		// Last put of init(). After it returns, the maps change only if code writes through the
		// public fields, since init() will not run again.
		primaryColor.put("zimbabwe", Vector4.fromRGB255(255, 0, 0, 255));
		secondaryColor.put("zimbabwe", Vector4.fromRGB255(255, 255, 0, 255));
		billboardCategory.put("zimbabwe", "zimbabwe");
		
	}
	
}
