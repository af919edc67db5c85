/*
 * Declares the message-center HTTP endpoints as a Retrofit interface. Each method is a POST whose
 * path segments are filled from its @Path arguments, and its result arrives through the trailing
 * NCallback rather than a return value. The category list, paged messages, detail, read marking
 * and push-receive switch are independent calls that share no state and need no order.
 */
package com.neusoft.gopayyt.message.net;

import com.neusoft.gopayyt.base.net.NCallback;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;
import com.neusoft.gopayyt.message.data.ComMessageEntity;
import com.neusoft.gopayyt.message.data.MessageCategoryDto;
import com.neusoft.gopayyt.message.data.MessageCategoryEntity;
import com.neusoft.gopayyt.message.data.MessageDto;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;


/**
 * Ids and page numbers travel inside the URL path as strings. For example, categoryId "3" with
 * pageNo "1" yields /messagecenter/v1.4/messagelist/3/1.do. saveReceive alone takes an int flag,
 * which is formatted into the path the same way.
 */
public interface MessageNetOperate {

	/**
	 * 消息中心分类列表
	 */
	@POST("/messagecenter/v1.4/categorylist.do")
	public void getCategory(NCallback<List<MessageCategoryEntity>> callback);

	/**
	 * 某一分类下的消息，分页
	 */
	@POST("/messagecenter/v1.4/messagelist/{categoryId}/{pageno}.do")
	public void getCategoryList(@Path("categoryId") String categoryId,
			@Path("pageno") String pageNo,
			NCallback<PaginationEntity<MessageCategoryDto>> callback);

	/**
	 * 消息详情
	 */
	@POST("/message/v1.0/get/{id}.do")
	public void getDetail(@Path("id") String id,
			NCallback<ComMessageEntity> callback);

	/**
	 * 消息列表，msgtype：0 系统消息，1 个人消息
	 */
	@POST("/message/v1.0/list/{msgtype}/{pageno}.do")
	public void getList(@Path("msgtype") String msgType,
			@Path("pageno") String pageNo,
			NCallback<PaginationEntity<MessageDto>> callback);

	/**
	 * 设为已读，成功时返回 "OK"
	 */
	@POST("/message/v1.0/setread/{id}.do")
	public void setRead(@Path("id") String id, NCallback<String> callback);

	/**
	 * 是否接收推送消息："0" 为不接收
	 */
	@POST("/messagecenter/v1.4/getreceiveswitch.do")
	public void getReceive(NCallback<String> callback);

	/**
	 * 保存是否接收推送消息，成功时返回 "OK"
	 */
	@POST("/messagecenter/v1.4/receive/{flag}.do")
	public void saveReceive(@Path("flag") int flag, NCallback<String> callback);
}
