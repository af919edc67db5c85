/*
 * Declares the Retrofit endpoints behind the store detail screen: one store's record, a numbered
 * page of that store's drugs, and the store's distance or record computed from a StoreFilterData
 * body. Each method returns nothing; Retrofit delivers the parsed result to the NCallback
 * argument.
 */
package com.neusoft.gopayyt.store.storedetail;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.function.storelist.data.StoreEntity;
import com.neusoft.gopayyt.function.storelist.data.StoreFilterData;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface StoreOperation {
	@POST("/store/detail/{storeid}.ch")
	void getStore(@Path("storeid") String storeid, NCallback<StoreEntity> callback);
	
	/**
	 * The page number travels as text in the path, so callers format it themselves.
	 */
	@POST("/merchandise/store/druglist/{storeid}/{pageno}.ch")
	void getList(@Path("storeid") String storeid, @Path("pageno") String pageno, NCallback<PaginationEntity<VProductListFilterEntity>> callback);
	
	@POST("/dhgy/storedetail/distance/{storeid}.ch")
	void getStoreDistance(@Path("storeid") String storeid, @Body StoreFilterData body, NCallback<String> callback);
	
	@POST("/dhgy/storedetail/{storeid}.ch")
	void getStoreWithDistance(@Path("storeid") String storeid, @Body StoreFilterData body, NCallback<StoreEntity> callback);
}
