// Stand-in for the Baidu map/location SDK (not served; the real one opens Baidu's route
// planning). This one shows the destination in whatever map app handles a geo: link, and throws
// when none does.
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {
    public static void openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        if (option == null || option.endPoint == null) {
            throw new IllegalArgumentException("no end point");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + option.endPoint.latitude + "," + option.endPoint.longitude));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
