/*
 * Serializable carrier for a probe alarm message, holding time, platform id, namespace,
 * environment, pool, IP, port, MAC, error code, message type, triggering action and text. The two
 * constructors fill the core identifying fields, and the longer one adds action and message. Any
 * other field stays null until its setter is called. toString renders every field in a loose
 * brace-wrapped form, and copy returns a field-by-field duplicate.
 */
package com.calvatro.swift.occ.client.alarm;

import java.io.Serializable;

public class RequestDataDTO implements Serializable{
	
	/**
	 * A fixed version id keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String time;//时间
	private Long platId;//平台主键ID
	private String nsCode;		//探针命名空间
	private String envCode;		//探针环境标识
	private String pool;		//探针池
	private String ip;			//探针IP地址
	private Integer port;		//探针端口
	private String mac;		//探针mac地址
	private Integer code;//错误代码
	private Integer type;//消息类型
	private String action;//触发动作
	private String msg;//消息内容

	public RequestDataDTO() {
	}
	
	public RequestDataDTO(String time, Long platId, String nsCode, String envCode, String pool, Integer code) {
		this.time = time;
		this.platId = platId;
		this.nsCode = nsCode;
		this.envCode = envCode;
		this.pool = pool;
		this.code = code;
	}

	/**
	 * 
	 * @param time
	 * @param platId
	 * @param nsCode
	 * @param envCode
	 * @param pool
	 * @param code
	 * @param action 触发原因
	 * @param msg
	 */
	public RequestDataDTO(String time, Long platId, String nsCode, String envCode, String pool, Integer code, String action, String msg) {
		// Delegates the six shared fields to the shorter constructor, so ip, port, mac and type
		// are left null.
		this(time, platId, nsCode, envCode, pool, code);
		this.action = action;
		this.msg = msg;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Long getPlatId() {
		return platId;
	}

	public void setPlatId(Long platId) {
		this.platId = platId;
	}

	public String getNsCode() {
		return nsCode;
	}

	public void setNsCode(String nsCode) {
		this.nsCode = nsCode;
	}

	public String getEnvCode() {
		return envCode;
	}

	public void setEnvCode(String envCode) {
		this.envCode = envCode;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getPool() {
		return pool;
	}

	public void setPool(String pool) {
		this.pool = pool;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
	
	@Override
	public String toString() {
		// The output is not JSON: keys and values are unquoted and null fields print as null, e.g.
		// "pool:p1,ip:null, port:null". The first five fields are separated by "," and the rest by
		// ", ".
		return "{" +
				"time:" + this.time + "," +
				"platId:" + this.platId + "," +
				"nsCode:" + this.nsCode + "," +
				"envCode:" + this.envCode + "," +
				"pool:" + this.pool + "," +
				"ip:" + this.ip + ", " +
				"port:" + this.port + ", " +
				"mac:" + this.mac + ", " +
				"code:" + this.code + ", " +
				"type:" + this.type + ", " +
				"action:" + this.action + ", " +
				"msg:" + this.msg + 
				"}"
		;
	}
	
	/**
	 * All fields are immutable String, Long or Integer values, so the duplicate shares no mutable
	 * state with the original and can be changed independently.
	 */
	public RequestDataDTO copy() {
		RequestDataDTO dto = new RequestDataDTO();
		dto.setTime(this.getTime());
		dto.setPlatId(this.getPlatId());
		dto.setNsCode(this.getNsCode());
		dto.setEnvCode(this.getEnvCode());
		dto.setPool(this.getPool());
		dto.setIp(this.getIp());
		dto.setPort(this.getPort());
		dto.setMac(this.getMac());
		dto.setCode(this.getCode());
		dto.setType(this.getType());
		dto.setAction(this.getAction());
		dto.setMsg(this.getMsg());
		return dto;
	}

}
