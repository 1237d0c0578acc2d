/*
 * Decides whether an ad should be filtered out on this device by comparing the ad's bundle and its
 * JSON rule with the installed apps and with how many of them fall into each category. Three
 * static caches are shared across calls: the package-to-category map from CategoryStore, the
 * installed package list from the PackageManager, and per-category counts built from both.
 * shouldFilter fills them lazily in that order, because counting needs the other two. Each cache
 * is filled only while empty, so later changes on the device or in storage are not picked up. A
 * true result means the ad is filtered.
 */
package app.category;

import app.data.SdkSettings;
import app.model.ad.Ad;
import app.logging.Logger;
import app.util.CategoryStore;
import app.util.FileChecker;
import app.util.StringUtils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppFilter {

    /**
     * Maps a package name to its category name; loadCategories replaces the whole map while it is
     * empty.
     */
    public static ConcurrentHashMap<String, String> packageCategories = new ConcurrentHashMap<>();
    /**
     * Package names of installed apps; loadInstalledPackages appends to it and nothing here clears
     * it.
     */
    public static List<String> installedPackages=new ArrayList<>();
    /**
     * Number of installed packages per category, derived by countCategories.
     */
    public static ConcurrentHashMap<String,Integer> categoryCounts=new ConcurrentHashMap<>();
    // Counts the installed packages per category, only while no counts are present yet
    public static void countCategories(){
        // Counting runs once: existing counts skip it, and with no category map it leaves the
        // counts empty so a later call can try again.
        if(categoryCounts.size()==0&&packageCategories.size()>0){
            // Example: installed a, b and c, with a and b mapped to Games and c unmapped, gives
            // Games=2; unmapped packages and null categories add nothing.
            for (String packageName:installedPackages){
                if (packageCategories.containsKey(packageName)){
                    String category= packageCategories.get(packageName);
                    int count=0;
                    if (category!=null){
                    if(categoryCounts.containsKey(category)){
                        count= categoryCounts.get(category);
                    }
                    count=count+1;
                    categoryCounts.put(category,count);
                    }
                }

            }
            // The loop below only writes debug output and does not change the counts.
            if(Logger.isEnabled()) {
            if (categoryCounts.size() > 0) {
                for (String category : categoryCounts.keySet()) {
                    if (category != null) {
                        int count = 0;
                        if (categoryCounts.containsKey(category)) {
                            count =  categoryCounts.get(category);
                        }

                        Logger.debug("Category Count : " +category+":"+count);
                    }
                }
            }
            }
        }
    }
    public static void loadCategories(Context context){

        // Only a non-empty load sticks; an empty result leaves the map empty, so the next call
        // reads the store again.
        if (packageCategories.size()==0){
        packageCategories= CategoryStore.load(context);
        }
    }


    /**
     * Order of checks: cheap exits first, then the ad's own bundle, then category rules, then
     * bundle rules. Synchronized on the class so concurrent calls do not fill the static caches at
     * the same time.
     */
    public static synchronized boolean shouldFilter(Ad ad, Context context) {
        try {
            // Returned on every positive match, so true means the ad is filtered.
            boolean filtered=true;
            // With neither a bundle nor a rule there is nothing to match, so the ad is kept.
            if (FileChecker.isNotEmpty(ad.getBundle()) == false && FileChecker.isNotEmpty(ad.getRule()) == false) {
                Logger.debug("CPI not applicable: Bundle " + ad.getBundle() + " Rule " + ad.getRule());
                return false;
            }
            if(FileChecker.isNotEmpty(ad.getBundle())){
                Logger.debug("CPI : Bundle " + ad.getBundle());
            }
            if(FileChecker.isNotEmpty(ad.getRule())){
                Logger.debug("CPI :  Rule " + ad.getRule());
            }
            // Zero means no category list has been saved, since FetchCategoryTask sets this count
            // only after saving one; the ad is then kept.
            int packageCount= SdkSettings.getInstance(context).getPackageCount();
            if(packageCount==0){
                Logger.debug("not received list from server,dont filter");
                return false;
            }
            if(installedPackages.size()==0){
                loadInstalledPackages(context);
            }
            // An ad whose bundle is already installed is filtered before any rule is read. This is
            // an exact match, unlike the substring match used by bundle rules.
            if (installedPackages.contains(ad.getBundle())){

                Logger.debug("Filter:Package:"+ad.getBundle());
                return filtered;
            }
            loadCategories(context);
           countCategories();
            String rule=ad.getRule();
            // An empty, null or malformed rule throws here, and the catch at the end turns that
            // into false, so the ad is kept.
            JSONObject mainjson=new JSONObject(rule.trim());
            // With "or" any matching rule filters; otherwise every rule has to match
            boolean isOr=true;
            boolean ruleCombinedResult=false;
            // Category rules are evaluated only when a category map exists; bundle rules below run
            // either way.
            if (packageCategories.size()>0){
            // Any condition other than "or", with case ignored, switches to a mode where every
            // evaluated rule must match; a missing condition defaults to or.
            String operator=mainjson.optString("condition","or");
            if (StringUtils.isNotEmpty(operator)){
                isOr=operator.trim().equalsIgnoreCase("or");
            }
            JSONArray categoryrules=mainjson.optJSONArray("category");
            if (categoryrules!=null&&categoryrules.length()>0) {
                for (int i = 0; i < categoryrules.length(); i++) {
                    JSONObject json=categoryrules.optJSONObject(i);
                    if(json!=null){
                    String category=json.optString("name");
                    if (FileChecker.isNotEmpty(category)){
                       String cat= category.trim();
                        // A limit of -1, which is also the default when the key is missing, leaves
                        // that bound open.
                        int lowerlimit=json.optInt("lowerLimit",-1);
                        int upperlimit=json.optInt("upperLimit",-1);
                        String filter= json.optString("filter");
                        // A category with no installed apps counts as 0.
                        int appCount=0;

                      if (categoryCounts.containsKey(cat)){
                          appCount=categoryCounts.get(cat);
                      }
                        // Filter 1 matches when the count lies inside the limits, inclusive.
                        // Example: lowerLimit 2 and upperLimit 5 match counts 2 through 5;
                        // lowerLimit 2 alone matches any count from 2 up; with both limits open
                        // nothing matches. Entries with a filter other than 1 or 0 are ignored.
                        if ("1".equalsIgnoreCase(filter)){
                            boolean res=false;
                          if (lowerlimit>-1){
                            if (appCount<lowerlimit){
                                res = false;
                            }
                            else {
                                if (upperlimit>-1){
                                    if (appCount>upperlimit){
                                        res = false;
                                    }
                                    else {
                                        Logger.debug("Filter:Rule1:Count:"+appCount+":lowerlimit:"+lowerlimit+":upperlimit:"+upperlimit);
                                        res = true;
                                        if(isOr){
                                            return filtered;
                                        }
                                    }
                                }
                                else {
                                    Logger.debug("Filter:Rule1:Count:"+appCount+":lowerlimit:"+lowerlimit+":upperlimit:"+upperlimit);
                                    res = true;
                                    if(isOr){
                                        return filtered;
                                    }
                                }
                            }
                          }
                            else {
                              if (upperlimit>-1){
                                  if (appCount>upperlimit){
                                      res = false;
                                  }
                                  else {
                                      Logger.debug("Filter:Rule1:Count:"+appCount+":lowerlimit:"+lowerlimit+":upperlimit:"+upperlimit);
                                      res = true;
                                      if(isOr){
                                          return filtered;
                                      }
                                  }
                              }
                            }
                            // In and mode the first failing rule returns false at once; a match
                            // only records that at least one rule passed.
                            if (!isOr){
                                if (res){
                                    ruleCombinedResult=res;
                                }
                                else{
                                    return false;
                                }
                            }

                        }
                        // Filter 0 is the opposite test and matches when the count lies outside
                        // the limits. Example: lowerLimit 2 and upperLimit 5 match a count of 1 or
                        // 6 but not 3; with both limits open nothing matches.
                        if ("0".equalsIgnoreCase(filter)){
                            boolean res=false;
                            if (lowerlimit>-1){
                                if (appCount<lowerlimit){
                                    Logger.debug("Filter:Rule0:Count:"+appCount+":lowerlimit:"+lowerlimit+":upperlimit:"+upperlimit);
                                    res = true;
                                    if(isOr){
                                        return filtered;
                                    }
                                }
                                else {
                                    if (upperlimit>-1){
                                        if (appCount>upperlimit){
                                            Logger.debug("Filter:Rule0:Count:"+appCount+":lowerlimit:"+lowerlimit+":upperlimit:"+upperlimit);
                                            res = true;
                                            if(isOr){
                                                return filtered;
                                            }
                                        }
                                        else {
                                            res = false;
                                        }
                                    }
                                    else {
                                        res = false;
                                    }
                                }
                            }
                            else {
                                if (upperlimit>-1){
                                    if (appCount>upperlimit){
                                        Logger.debug("Filter:Rule0:Count:"+appCount+":lowerlimit:"+lowerlimit+":upperlimit:"+upperlimit);
                                        res = true;
                                        if(isOr){
                                            return filtered;
                                    }
                                    }
                                    else {
                                        res = false;
                                    }
                                }
                            }
                            if (!isOr){
                                if (res){
                                    ruleCombinedResult=res;
                                }
                                else{
                                    return false;
                                }
                            }

                        }
                    }
                }

                }
            }
            }
            // Bundle rules use the same or/and mode and the same running result as the category
            // rules.
            JSONArray bundlerules=mainjson.optJSONArray("bundle_name");
            if (bundlerules!=null&&bundlerules.length()>0) {
                for (int i = 0; i < bundlerules.length(); i++) {
                    JSONObject json=bundlerules.optJSONObject(i);
                    if(json!=null){
                        String bundle=json.optString("name");

                        if (FileChecker.isNotEmpty(bundle)){
                            bundle=bundle.trim();
                        }
                        String filter= json.optString("filter");
                        // Filter 1 matches when some installed package name contains the given
                        // name.
                        if (filter.equalsIgnoreCase("1")){
                          boolean res = (anyContains(installedPackages, bundle));
                          if(res){
                              Logger.debug("Filter:Rule1:Package:"+bundle);
                              if(isOr){
                                  return filtered;
                              }
                          }
                            if (!isOr){
                                if (res){
                                    ruleCombinedResult=res;
                                }
                                else{
                                    return false;
                                }

                            }

                        }
                        if (filter.equalsIgnoreCase("0")){
                            // Filter 0 matches when no installed package name contains the given
                            // name.
                            boolean res = !(anyContains(installedPackages, bundle));
                            if(res){
                                Logger.debug("Filter:Rule0:Package:"+bundle);
                                if(isOr){
                                    return filtered;
                                }
                            }

                            if (!isOr){
                                if (res){
                                    ruleCombinedResult=res;
                                }
                                else{
                                    return false;
                                }

                            }
                        }
                        }
                    }
                }
            // In and mode, true requires that at least one rule was evaluated and none failed, so
            // a rule with no applicable entries gives false. In or mode, reaching this point means
            // nothing matched.
            if (!isOr){
                return ruleCombinedResult;
            }
        } catch (Throwable t) {
            // Any failure is logged and the ad is kept.
            Logger.logException(t);
        }
       return false;
    }
    /**
     * Tests for a substring, not equality: for example, "game" matches an installed "my.game.pro".
     * An empty list gives false.
     */
    public static boolean anyContains(List <String> list,String text){
    for (String element : list) {
        if (element.contains(text)) {
            return true;
        }
    }
    return false;
}

    /**
     * Appends the package name of every installed application. shouldFilter calls this only while
     * the list is empty, which avoids adding the same names again there.
     */
    public static void loadInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            installedPackages.add(packageInfo.packageName);
        }
    }

}
