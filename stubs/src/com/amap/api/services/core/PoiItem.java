// Stand-in for AMap's PoiItem (com.amap.api.services.core): a place. AMap's search is a server; here the places
// are a small table in this file (a few landmarks in three cities, GCJ-02 coordinates), which the stand-in
// search (tips, POI search, reverse geocode) and the stand-in location client match against.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PoiItem {
    // "province|city|citycode", then "name|street|number|district|township|adcode|lat|lng" rows of that city.
    private static final String[][] TABLE = {
            {"上海市|上海市|021",
                    "人民广场|人民大道|200号|黄浦区|南京东路街道|310101|31.2317|121.4726",
                    "上海博物馆|人民大道|201号|黄浦区|南京东路街道|310101|31.2283|121.4756",
                    "上海大剧院|人民大道|300号|黄浦区|南京东路街道|310101|31.2303|121.4697",
                    "南京东路步行街|南京东路|300号|黄浦区|南京东路街道|310101|31.2356|121.4801",
                    "外滩|中山东一路|1号|黄浦区|外滩街道|310101|31.2400|121.4906",
                    "豫园|福佑路|168号|黄浦区|豫园街道|310101|31.2272|121.4921",
                    "新天地|太仓路|181弄|黄浦区|淮海中路街道|310101|31.2197|121.4752",
                    "静安寺|南京西路|1686号|静安区|静安寺街道|310106|31.2237|121.4453",
                    "上海火车站|秣陵路|303号|静安区|芷江西路街道|310106|31.2497|121.4560",
                    "东方明珠|世纪大道|1号|浦东新区|陆家嘴街道|310115|31.2397|121.4998",
                    "上海中心大厦|银城中路|501号|浦东新区|陆家嘴街道|310115|31.2335|121.5055",
                    "港汇恒隆广场|虹桥路|1号|徐汇区|徐家汇街道|310104|31.1948|121.4371",
                    "上海虹桥站|申贵路|1500号|闵行区|新虹街道|310112|31.1946|121.3209"},
            {"北京市|北京市|010",
                    "天安门|东长安街|1号|东城区|东华门街道|110101|39.9087|116.3975",
                    "故宫博物院|景山前街|4号|东城区|东华门街道|110101|39.9163|116.3972",
                    "王府井步行街|王府井大街|255号|东城区|东华门街道|110101|39.9142|116.4103",
                    "国家大剧院|西长安街|2号|西城区|西长安街街道|110102|39.9037|116.3894",
                    "北京站|毛家湾胡同|甲13号|东城区|建国门街道|110101|39.9030|116.4270",
                    "国贸商城|建国门外大街|1号|朝阳区|建外街道|110105|39.9087|116.4597",
                    "三里屯太古里|三里屯路|19号|朝阳区|三里屯街道|110105|39.9339|116.4547",
                    "北京南站|车站路|12号|丰台区|东铁匠营街道|110106|39.8652|116.3786",
                    "中关村广场|中关村大街|15号|海淀区|中关村街道|110108|39.9836|116.3160",
                    "颐和园|新建宫门路|19号|海淀区|青龙桥街道|110108|39.9999|116.2755"},
            {"浙江省|杭州市|0571",
                    "断桥残雪|北山街|1号|西湖区|北山街道|330106|30.2595|120.1510",
                    "湖滨银泰|延安路|258号|上城区|湖滨街道|330102|30.2575|120.1632",
                    "武林广场|武林广场|1号|拱墅区|武林街道|330105|30.2717|120.1645",
                    "杭州站|环城东路|1号|上城区|紫阳街道|330102|30.2446|120.1820",
                    "雷峰塔|南山路|15号|西湖区|西湖街道|330106|30.2314|120.1488",
                    "灵隐寺|法云弄|1号|西湖区|西湖街道|330106|30.2408|120.1012",
                    "杭州东站|天城路|1号|上城区|彭埠街道|330102|30.2908|120.2127",
                    "杭州大剧院|新业路|39号|上城区|四季青街道|330102|30.2447|120.2117"}};
    private static List<PoiItem> places;

    private final String title, street, number, province, city, cityCode, district, township, adCode;
    private final LatLonPoint point;

    /**
     * Unlike AMap's PoiItem, whose constructor is public and takes an id, point, title and
     * snippet, this one is private and builds a place only from a split city header and one split
     * table row.
     */
    private PoiItem(String[] c, String[] r) {
        province = c[0];
        city = c[1];
        cityCode = c[2];
        title = r[0];
        street = r[1];
        number = r[2];
        district = r[3];
        township = r[4];
        adCode = r[5];
        point = new LatLonPoint(Double.parseDouble(r[6]), Double.parseDouble(r[7]));
    }

    /** The place table, in table order. */
    public static synchronized List<PoiItem> places() {
        if (places == null) {
            List<PoiItem> list = new ArrayList<>();
            for (String[] city : TABLE) {
                for (int i = 1; i < city.length; i++) {
                    list.add(new PoiItem(city[0].split("\\|"), city[i].split("\\|")));
                }
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public double distanceTo(double lat, double lng) {
        return distance(point.getLatitude(), point.getLongitude(), lat, lng);
    }

    /** The nearest place within maxMetres, or null. */
    public static PoiItem nearest(double lat, double lng, double maxMetres) {
        PoiItem best = null;
        for (PoiItem p : places()) {
            if (p.distanceTo(lat, lng) <= maxMetres && (best == null || p.distanceTo(lat, lng) < best.distanceTo(lat, lng))) {
                best = p;
            }
        }
        return best;
    }

    /** Keyword search: places whose name, address, district or city contain the keyword (all for an empty one);
     *  those in the city come first, and with cityLimit only those. */
    public static List<PoiItem> search(String keyword, String city, boolean cityLimit) {
        List<PoiItem> inCity = new ArrayList<>(), others = new ArrayList<>();
        for (PoiItem p : places()) {
            if (p.matches(keyword)) {
                (p.inCity(city) ? inCity : others).add(p);
            }
        }
        if (!cityLimit) {
            inCity.addAll(others);
        }
        return inCity;
    }

    public boolean matches(String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        return (title + "|" + getSnippet() + "|" + district + "|" + city).toLowerCase(Locale.ROOT).contains(k);
    }

    /** city: a city name ("上海" or "上海市"), city code ("021") or adcode ("310000", "310101"); empty: anywhere. */
    public boolean inCity(String c) {
        if (c == null || c.trim().isEmpty()) {
            return true;
        }
        c = c.trim();
        String name = c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
        return c.equals(cityCode) || c.equals(adCode) || (!name.isEmpty() && city.startsWith(name))
                || (c.matches("\\d{6}") && adCode.startsWith(c.replaceAll("(00)+$", "")));
    }

    public String getTitle() {
        return title;
    }

    /** The street address, e.g. "人民大道200号". */
    public String getSnippet() {
        return street + number;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getProvinceName() {
        return province;
    }

    public String getCityName() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    /** The district, e.g. "黄浦区". */
    public String getAdName() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getTownship() {
        return township;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }

    /** Province (left out when it is the city), city, district and street address. */
    public String getFullAddress() {
        return (province.equals(city) ? "" : province) + city + district + getSnippet();
    }

    @Override
    public String toString() {
        return title;
    }
}
