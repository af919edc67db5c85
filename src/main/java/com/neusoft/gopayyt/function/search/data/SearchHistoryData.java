package com.neusoft.gopayyt.function.search.data;

import java.io.Serializable;

/**   
* @Description: 搜索历史
*/
@SuppressWarnings("serial")
public class SearchHistoryData implements Serializable{
}
