package com.elritia.mobiletv.urlparser;

import java.util.List;

/**
 * Implementations resolve a video page URL into a list of real stream addresses.
 */
public interface UrlParser {
	
	/*
	 * 取消解析
	 */
	public void cancel();
	
	/*
	 * 获取独立视频片尾时间 落后于videoStart 的 秒数
	 */
	public long getED(long videoStart);
	
	/*
	 * 获取独立视频片头时间
	 */
	public long getOP(long videoStart);
	
	/*
	 * 获取独立视频真实地址列表
	 */
	public List<String> parse(String url);
	
	/*
	 * 获取独立视频真实地址列表
	 * esp: 默认清晰度优先级，如无相应清晰度，选择相邻清晰度
	 * definition：标清、高清、超清
	 */
	public List<String> parseWithDefinition(String url, int definition);
	
	/*
	 * 预解析独立视频，为片头地址加载做准备
	 */
	public void parseDetail(String url);
	
	/*
	 * 判断是否被取消
	 */
	public boolean isCanceled();
	
	/*
	 * 返回内置 UrlParser 版本号
	 */
	public int getVersion();
}
