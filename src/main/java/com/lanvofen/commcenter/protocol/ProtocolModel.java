package com.lanvofen.commcenter.protocol;

/**
 * One entry of a data upload: its model code and its encoded bytes.
 */
public abstract class ProtocolModel {
	private Integer code;

	public void setCode(int code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}

	public abstract byte[] getData();
}
