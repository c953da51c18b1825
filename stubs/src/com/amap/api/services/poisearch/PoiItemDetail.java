// Stand-in for AMap's PoiItemDetail (services): named by the search listener only; the PoiSearch
// stand-in never searches for details.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
