/*
 * Turns JSON response text from the server into the app's entity beans, with one static method per
 * kind of response and no state shared between calls. Every parser reads the same envelope keys
 * (retCode, message, page, data) into a ServerBaseBean. The typed parsers then re-parse the data
 * value as an array or object and copy each known key onto an item bean, skipping keys that are
 * absent. Nested values come back from optString as JSON text and are parsed again, so a value of
 * the wrong shape raises JSONException. A JSONException makes any of these methods print the trace
 * and return null, so callers must null-check before reading the envelope or any list.
 */
package com.lanvofen.android.ym.utils;

import android.text.TextUtils;

import com.lanvofen.android.ym.entity.BindDeviceBean;
import com.lanvofen.android.ym.entity.BtDevice;
import com.lanvofen.android.ym.entity.BtSettingBean;
import com.lanvofen.android.ym.entity.BtSettingListBean;
import com.lanvofen.android.ym.entity.CarBean;
import com.lanvofen.android.ym.entity.CarBrandBean;
import com.lanvofen.android.ym.entity.CarBrandListBean;
import com.lanvofen.android.ym.entity.CarTypeBean;
import com.lanvofen.android.ym.entity.CarTypeListBean;
import com.lanvofen.android.ym.entity.CompanyInsuranceBean;
import com.lanvofen.android.ym.entity.CompanyInsuranceListBean;
import com.lanvofen.android.ym.entity.EmergencyContact;
import com.lanvofen.android.ym.entity.EmergencyContactListBean;
import com.lanvofen.android.ym.entity.MarkerBean;
import com.lanvofen.android.ym.entity.MarkerListBean;
import com.lanvofen.android.ym.entity.MenuConfBean;
import com.lanvofen.android.ym.entity.MenuConfListBean;
import com.lanvofen.android.ym.entity.MsgHlperListBean;
import com.lanvofen.android.ym.entity.OrderBean;
import com.lanvofen.android.ym.entity.OrderDetail;
import com.lanvofen.android.ym.entity.OrderListBean;
import com.lanvofen.android.ym.entity.PageBean;
import com.lanvofen.android.ym.entity.RemindAssistantBean;
import com.lanvofen.android.ym.entity.RepairBean;
import com.lanvofen.android.ym.entity.RepairListBean;
import com.lanvofen.android.ym.entity.ResuceServiceBean;
import com.lanvofen.android.ym.entity.ResuceServiceListBean;
import com.lanvofen.android.ym.entity.ResuceTypeBean;
import com.lanvofen.android.ym.entity.ResuceTypeItemBean;
import com.lanvofen.android.ym.entity.ServerBaseBean;
import com.lanvofen.android.ym.entity.Shop4SBean;
import com.lanvofen.android.ym.entity.Shop4SListBean;
import com.lanvofen.android.ym.entity.UpdateBean;
import com.lanvofen.android.ym.entity.UpdateListBean;
import com.lanvofen.android.ym.entity.UserDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every call builds fresh beans from its own input
 * string and calls can be made in any order.
 */
public class ParserUtils {
	
	/**
	 * 通过“json格式字符串”获得ServerBaseBean对象
	 * 
	 * @param data
	 *            json格式字符串
	 * @return <p>
	 *         data不合法则返回"null"
	 *         </p>
	 */
	public static ServerBaseBean getServerBaseBean(String data) {
		ServerBaseBean bean = null;
		JSONObject jo = null;
		try {
			// The JSONObject constructor throws JSONException for text that is not a JSON object,
			// including a top-level array, and the catch below then turns the result into null.
			jo = new JSONObject(data);
			bean = new ServerBaseBean();
			// Each field is copied only when its key exists, so absent keys leave the bean's own
			// defaults. optInt coerces a numeric string, so "7" becomes 7, but a present
			// non-numeric value such as "abc" becomes 0.
			if (jo.has("retCode")) {
				bean.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				bean.setMessage(jo.optString("message"));
			}
			if (jo.has("data")) {
				// Unlike the typed parsers below, data is stored whenever the key exists, even
				// when its text is empty. A nested object or array comes back as its JSON text,
				// which a caller can parse again.
				bean.setData(jo.optString("data"));
			}
			if (jo.has("page")) {
				bean.setPage(jo.optString("page"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Discards the partly filled bean, so a caller of this method gets either a complete
			// envelope or null.
			bean = null;
		}

		return bean;
	}
	
	/**
	 * 救援类型列表
	 */
	public static ResuceTypeBean getResuceType(String data){
		ResuceTypeBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new ResuceTypeBean();
			// The envelope is kept in its own ServerBaseBean and attached to the result at the
			// end, after the list has been built.
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// Missing or empty data skips the list, so setResuceTypeList is not called and the
			// result carries only the envelope. The envelope's data field is set only on this
			// branch.
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				// Throws if data is an object rather than an array, and that discards the whole
				// result, envelope included.
				JSONArray jsonArray = new JSONArray(json);
				List<ResuceTypeItemBean> tempList = new ArrayList<ResuceTypeItemBean>();
				for (int i=0;i<jsonArray.length();i++) {
					ResuceTypeItemBean itembean = new ResuceTypeItemBean();
					// getJSONObject throws when an element is not an object, so one malformed
					// element nulls the entire response instead of being skipped.
					JSONObject item = jsonArray.getJSONObject(i);
					if (item.has("id")) {
						itembean.setId(item.optInt("id"));
					}
					if (item.has("name")) {
						itembean.setName(item.optString("name"));
					}
					if (item.has("code")) {
						itembean.setCode(item.optString("code"));
					}
					// Here phoneno is an array of objects, each holding one number. It is read
					// back as text and parsed as a second array.
					if (item.has("phoneno") && !TextUtils.isEmpty(item.optString("phoneno"))) {
						String phojson = item.optString("phoneno");
						JSONArray phoArray = new JSONArray(phojson);
						List<String> phoList = new ArrayList<String>();
						for (int j=0;j<phoArray.length();j++) {
							JSONObject phoitem = phoArray.getJSONObject(j);
							// Entries without a number key are dropped, so for
							// [{"number":"123"},{}] the phone list holds one string, not two.
							if (phoitem.has("number")) {
								phoList.add(phoitem.optString("number"));
							}
						}
						itembean.setPhoneno(phoList);
					}
					if (item.has("createtime")) {
						itembean.setCreatetime(item.optString("createtime"));
					}
					// Every array element yields one item bean, so the list keeps the order and
					// length of the data array.
					tempList.add(itembean);
				}
				bean.setResuceTypeList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	/**
	 * 订单信息
	 */
	public static OrderListBean getOrderList(String data){
		OrderListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new OrderListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			// Only this parser turns page into a PageBean. The raw page text is also kept on the
			// envelope, as in the other parsers.
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
				// Empty page text skips paging and leaves setPageBean uncalled. Non-empty text
				// must be a JSON object, or the parse throws and the method returns null.
				if (!TextUtils.isEmpty(sbb.getPage())) {
					JSONObject pjo = new JSONObject(sbb.getPage());
					PageBean pb = new PageBean();
					if (pjo.has("counts")) {
						// getInt is used here instead of optInt, so a numeric string such as "3"
						// is accepted as 3, but a non-numeric value such as "x" throws and nulls
						// the whole result.
						pb.counts = pjo.getInt("counts");
					}
					if (pjo.has("curPage")) {
						pb.curPage = pjo.getInt("curPage");
					}
					if (pjo.has("totalPage")) {
						pb.totalPage = pjo.getInt("totalPage");
					}
					if (pjo.has("pageSize")) {
						pb.pageSize = pjo.getInt("pageSize");
					}
					bean.setPageBean(pb);
				}
			}
			// The order list follows the same rule as the other list parsers: data is required to
			// be a non-empty array of objects.
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jsonArray = new JSONArray(json);
				List<OrderBean> tempList = new ArrayList<OrderBean>();
				for (int i=0;i<jsonArray.length();i++) {
					OrderBean itembean = new OrderBean();
					JSONObject item = jsonArray.getJSONObject(i);
					if (item.has("userid")) {
						itembean.setUserid(item.optString("userid"));
					}
					if (item.has("sn")) {
						itembean.setSn(item.optString("sn"));
					}
					if (item.has("rescuetypeid")) {
						// rescuetypeid is read as an int, so a present but non-numeric value
						// becomes 0.
						itembean.setRescuetypeid(item.optInt("rescuetypeid"));
					}
					if (item.has("rescuetypename")) {
						itembean.setRescuetypename(item.optString("rescuetypename"));
					}
					if (item.has("ordernum")) {
						itembean.setOrdernum(item.optString("ordernum"));
					}
					// On an order, phoneno is a plain string, unlike the rescue-type items where
					// it is an array of number objects.
					if (item.has("phoneno")) {
						itembean.setPhoneno(item.optString("phoneno"));
					}
					if (item.has("lat")) {
						itembean.setLat(item.optString("lat"));
					}
					if (item.has("lon")) {
						itembean.setLon(item.optString("lon"));
					}
					if (item.has("address")) {
						itembean.setAddress(item.optString("address"));
					}
					if (item.has("status")) {
						itembean.setStatus(item.optString("status"));
					}
					if (item.has("statusname")) {
						itembean.setStatusname(item.optString("statusname"));
					}
					if (item.has("calltime")) {
						itembean.setCalltime(item.optString("calltime"));
					}
					// workOrderDetailVos is a nested array of detail records. Each record maps
					// onto one OrderDetail, in array order.
					if (item.has("workOrderDetailVos") && !TextUtils.isEmpty(item.optString("workOrderDetailVos"))) {
						String detailJson = item.optString("workOrderDetailVos");
						JSONArray detailArray = new JSONArray(detailJson);
						List<OrderDetail> detailList = new ArrayList<OrderDetail>();
						for (int j=0;j<detailArray.length();j++) {
							JSONObject detailItem = detailArray.getJSONObject(j);
							OrderDetail detail = new OrderDetail();
							// Every detail key is optional, and absent ones leave the
							// OrderDetail's defaults in place.
							if (detailItem.has("cancleReason")) {
								detail.setCancleReason(detailItem.optString("cancleReason"));
							}
							if (detailItem.has("carCode")) {
								detail.setCarCode(detailItem.optString("carCode"));
							}
							if (detailItem.has("carStatus")) {
								detail.setCarStatus(detailItem.optString("carStatus"));
							}
							if (detailItem.has("carStatusname")) {
								detail.setCarStatusname(detailItem.optString("carStatusname"));
							}
							if (detailItem.has("createtime")) {
								detail.setCreatetime(detailItem.optString("createtime"));
							}
							if (detailItem.has("currentDatetime")) {
								detail.setCurrentDatetime(detailItem.optString("currentDatetime"));
							}
							if (detailItem.has("disposeTime")) {
								detail.setDisposeTime(detailItem.optString("disposeTime"));
							}
							if (detailItem.has("ordernum")) {
								detail.setOrdernum(detailItem.optString("ordernum"));
							}
							if (detailItem.has("serivceStatus")) {
								detail.setSerivceStatus(detailItem.optString("serivceStatus"));
							}
							if (detailItem.has("serviceContent")) {
								detail.setServiceContent(detailItem.optString("serviceContent"));
							}
							if (detailItem.has("status")) {
								detail.setStatus(detailItem.optString("status"));
							}
							if (detailItem.has("statusname")) {
								detail.setStatusname(detailItem.optString("statusname"));
							}
							detailList.add(detail);
						}
						// An order without details gets no setDetailList call, so callers should
						// check the detail list before iterating it.
						itembean.setDetailList(detailList);
					}
					tempList.add(itembean);
				}
				bean.setOrderBean(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	/**
	 * Parses a list whose items carry activity, package, device-type and schedule fields. data
	 * must be an array of objects, and page is kept only as raw text on the envelope.
	 */
	public static MarkerListBean getMarket(String data){
		MarkerListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new MarkerListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// Empty or missing data leaves setMarkerBean uncalled, and the result carries only the
			// envelope.
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jsonArray = new JSONArray(json);
				List<MarkerBean> tempList = new ArrayList<MarkerBean>();
				for (int i=0;i<jsonArray.length();i++) {
					MarkerBean itembean = new MarkerBean();
					JSONObject item = jsonArray.getJSONObject(i);
					if (item.has("activityName")) {
						itembean.setActivityName(item.optString("activityName"));
					}
					if (item.has("activityType")) {
						// The numeric fields (activityType, adminId, auditStatus,
						// marketingActivityId, osType, status) use optInt, so a present
						// non-numeric value becomes 0 instead of failing the parse.
						itembean.setActivityType(item.optInt("activityType"));
					}
					if (item.has("adminId")) {
						itembean.setAdminId(item.optInt("adminId"));
					}
					if (item.has("adminName")) {
						itembean.setAdminName(item.optString("adminName"));
					}
					if (item.has("apppackname")) {
						itembean.setApppackname(item.optString("apppackname"));
					}
					if (item.has("auditStatus")) {
						itembean.setAuditStatus(item.optInt("auditStatus"));
					}
					// devicetypeid, packtypeid and sendCount are read as strings, and a numeric
					// value such as 4 is stored as "4".
					if (item.has("devicetypeid")) {
						itembean.setDevicetypeid(item.optString("devicetypeid"));
					}
					if (item.has("devicetypename")) {
						itembean.setDevicetypename(item.optString("devicetypename"));
					}
					if (item.has("endTime")) {
						itembean.setEndTime(item.optString("endTime"));
					}
					if (item.has("marketingActivityId")) {
						itembean.setMarketingActivityId(item.optInt("marketingActivityId"));
					}
					if (item.has("osType")) {
						itembean.setOsType(item.optInt("osType"));
					}
					if (item.has("packtypeid")) {
						itembean.setPacktypeid(item.optString("packtypeid"));
					}
					if (item.has("sendCount")) {
						itembean.setSendCount(item.optString("sendCount"));
					}
					if (item.has("startpicUrl")) {
						itembean.setStartpicUrl(item.optString("startpicUrl"));
					}
					if (item.has("startTime")) {
						itembean.setStartTime(item.optString("startTime"));
					}
					if (item.has("status")) {
						itembean.setStatus(item.optInt("status"));
					}
					tempList.add(itembean);
				}
				bean.setMarkerBean(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}

	
	/**
	 * 车型信息
	 */
	public static CarBean getCarBean(String data){
		CarBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new CarBean();
			// The envelope is attached first, because the lines below write the envelope through
			// getBaseBean rather than through a local variable.
			bean.setBaseBean(new ServerBaseBean());
			if (jo.has("retCode")) {
				bean.getBaseBean().setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				bean.getBaseBean().setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				bean.getBaseBean().setPage(jo.optString("page"));
			}
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				bean.getBaseBean().setData(json);
				// Here data is a single object, not an array, so the result describes one car.
				JSONObject dataObj = new JSONObject(json);
				if (dataObj.has("brandId")) {
					// getString coerces any value to text, so a numeric brandId such as 12 becomes
					// "12". A null-free non-string value never throws here.
					bean.setBrandId(dataObj.getString("brandId"));
				}
				if (dataObj.has("carBrand")) {
					bean.setCarBrand(dataObj.getString("carBrand"));
				}
				if (dataObj.has("carId")) {
					bean.setCarId(dataObj.getString("carId"));
				}
				if (dataObj.has("carType")) {
					bean.setCarType(dataObj.getString("carType"));
				}
				if (dataObj.has("carTypeId")) {
					bean.setCarTypeId(dataObj.getString("carTypeId"));
				}
				if (dataObj.has("id")) {
					bean.setId(dataObj.getString("id"));
				}
				if (dataObj.has("userId")) {
					// userId is the only int. getInt throws for a non-numeric value, and that
					// nulls the whole result.
					bean.setUserId(dataObj.getInt("userId"));
				}
				if (dataObj.has("carNum")) {
					bean.setCarNum(dataObj.getString("carNum"));
				}
				if (dataObj.has("carFactory")) {
					bean.setCarFactory(dataObj.getString("carFactory"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	/**
	 * 在线升级
	 */
	public static UpdateListBean getUpdateBean(String data){
		UpdateListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new UpdateListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// data is an array of update entries, and each entry yields one UpdateBean.
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jsonArray = new JSONArray(json);
				List<UpdateBean> tempList = new ArrayList<UpdateBean>();
				for (int i=0;i<jsonArray.length();i++) {
					UpdateBean itembean = new UpdateBean();
					JSONObject item = jsonArray.getJSONObject(i);
					// crrVersion and flag sit on the item itself, while every other field comes
					// from the nested info object.
					if (item.has("crrVersion")) {
						itembean.setCrrVersion(item.optInt("crrVersion"));
					}
					if (item.has("flag")) {
						itembean.setFlag(item.optInt("flag"));
					}
					// An item with no info, or an empty one, still joins the list, carrying only
					// crrVersion and flag.
					if (item.has("info")	&& !TextUtils.isEmpty(item.optString("info"))) {
						// info is read back as text and parsed as an object. If it is an array or
						// a scalar, the parse throws and the whole result is null.
						JSONObject infoJO = new JSONObject(item.optString("info"));
						if (infoJO.has("addBy")) {
							itembean.setAddBy(infoJO.optString("addBy"));
						}
						if (infoJO.has("areaId")) {
							itembean.setAreaId(infoJO.optString("areaId"));
						}
						if (infoJO.has("cityName")) {
							itembean.setCityName(infoJO.optString("cityName"));
						}
						if (infoJO.has("createTime")) {
							itembean.setCreateTime(infoJO.optString("createTime"));
						}
						if (infoJO.has("deviceType")) {
							itembean.setDeviceType(infoJO.optString("deviceType"));
						}
						if (infoJO.has("fileName")) {
							itembean.setFileName(infoJO.optString("fileName"));
						}
						if (infoJO.has("id")) {
							itembean.setId(infoJO.optInt("id"));
						}
						if (infoJO.has("isforced")) {
							itembean.setIsforced(infoJO.optInt("isforced"));
						}
						if (infoJO.has("lastUpdate")) {
							itembean.setLastUpdate(infoJO.optString("lastUpdate"));
						}
						if (infoJO.has("md5")) {
							itembean.setMd5(infoJO.optString("md5"));
						}
						if (infoJO.has("packageTypeName")) {
							itembean.setPackageTypeName(infoJO.optString("packageTypeName"));
						}
						if (infoJO.has("packAssort")) {
							itembean.setPackAssort(infoJO.optString("packAssort"));
						}
						if (infoJO.has("packPath")) {
							itembean.setPackPath(infoJO.optString("packPath"));
						}
						// packSize, packType, version, id and isforced go through optInt, so a
						// present non-numeric value such as "abc" is stored as 0.
						if (infoJO.has("packSize")) {
							itembean.setPackSize(infoJO.optInt("packSize"));
						}
						if (infoJO.has("packType")) {
							itembean.setPackType(infoJO.optInt("packType"));
						}
						if (infoJO.has("pass")) {
							itembean.setPass(infoJO.optString("pass"));
						}
						if (infoJO.has("status")) {
							itembean.setStatus(infoJO.optString("status"));
						}
						if (infoJO.has("strategy")) {
							itembean.setStrategy(infoJO.optString("strategy"));
						}
						if (infoJO.has("updateBy")) {
							itembean.setUpdateBy(infoJO.optString("updateBy"));
						}
						if (infoJO.has("version")) {
							itembean.setVersion(infoJO.optInt("version"));
						}
						if (infoJO.has("versionDesc")) {
							itembean.setVersionDesc(infoJO.optString("versionDesc"));
						}
						if (infoJO.has("versionName")) {
							itembean.setVersionName(infoJO.optString("versionName"));
						}
					}
					tempList.add(itembean);
				}
				bean.setUpdateBeans(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	
	/**
	 * 已绑定的设备
	 */
	public static BindDeviceBean getQueryDeviceBind(String data){
		BindDeviceBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new BindDeviceBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// data is an array of bound-device records, and each becomes a BtDevice in server
			// order.
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jsonArray = new JSONArray(json);
				List<BtDevice> tempList = new ArrayList<BtDevice>();
				for (int i=0;i<jsonArray.length();i++) {
					BtDevice itembean = new BtDevice();
					JSONObject jObject = jsonArray.getJSONObject(i);
					if (jObject.has("id")) {
						// ids are kept as strings, with optString turning a numeric id such as 5
						// into "5".
						itembean.setId(jObject.optString("id"));
					}
					if (jObject.has("sn")) {
						itembean.setSn(jObject.optString("sn"));
					}
					if (jObject.has("imei")) {
						itembean.setImei(jObject.optString("imei"));
					}
					if (jObject.has("meid")) {
						itembean.setMeid(jObject.optString("meid"));
					}
					if (jObject.has("simphone")) {
						itembean.setSimphone(jObject.optString("simphone"));
					}
					if (jObject.has("deviceTypeName")) {
						itembean.setDeviceTypeName(jObject.optString("deviceTypeName"));
					}
					if (jObject.has("nicname")) {
						itembean.setNicname(jObject.optString("nicname"));
					}
					if (jObject.has("checkOutDate")) {
						itembean.setCheckOutDate(jObject.optString("checkOutDate"));
					}
					if (jObject.has("bindDate")) {
						itembean.setBindDate(jObject.optString("bindDate"));
					}
					if (jObject.has("userId")) {
						itembean.setUserId(jObject.optString("userId"));
					}
					// The key androidOnlyMark fills the Android address field. getUserDetail fills
					// the same field from androidMacAddress, so the two payloads are read with
					// different key sets.
					if (jObject.has("androidOnlyMark")) {
						itembean.setAndroidAddress(jObject.optString("androidOnlyMark"));
					}
					if (jObject.has("iosMacAddress")) {
						itembean.setIosAddress(jObject.optString("iosMacAddress"));
					}
					if (jObject.has("max")) {
						itembean.setMax(jObject.optString("max"));
					}
					tempList.add(itembean);
				}
				// setmDeviceList runs only when data is non-empty. Otherwise the result carries
				// only the envelope.
				bean.setmDeviceList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	
	/**
	 * 获取车型信息
	 */
	public static CarBrandListBean getCarInfoListBean(String data){
		CarBrandListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new CarBrandListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// Items use lowercase keys (carbrand, carid, typeid), unlike the camel-case keys that
			// getCarBean reads.
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jsonArray = new JSONArray(json);
				List<CarBrandBean> tempList = new ArrayList<CarBrandBean>();
				for (int i=0;i<jsonArray.length();i++) {
					CarBrandBean itembean = new CarBrandBean();
					JSONObject jObject = jsonArray.getJSONObject(i);
					// Writes each raw item's JSON text to standard output, once per element,
					// before mapping it.
					System.out.println(jObject.toString());
					if (jObject.has("carbrand")) {
						itembean.setCarBrand(jObject.optString("carbrand"));
					}
					if (jObject.has("carfactory")) {
						itembean.setCarFactory(jObject.optString("carfactory"));
					}
					// carid and typeid are parsed as ints here, whereas getCarTypeListBean keeps
					// carid as a string for the same key.
					if (jObject.has("carid")) {
						itembean.setCarId(jObject.optInt("carid"));
					}
					if (jObject.has("carname")) {
						itembean.setCarName(jObject.optString("carname"));
					}
					if (jObject.has("cartype")) {
						itembean.setCarType(jObject.optString("cartype"));
					}
					if (jObject.has("typeid")) {
						itembean.setTypeId(jObject.optInt("typeid"));
					}
					tempList.add(itembean);
				}
				bean.setCarBrandBean(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	/**
	 * Reads the same lowercase keys as getCarInfoListBean, but into CarTypeBean. carid stays text
	 * and typeid is an int.
	 */
	public static CarTypeListBean getCarTypeListBean(String data){
		CarTypeListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new CarTypeListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jsonArray = new JSONArray(json);
				List<CarTypeBean> tempList = new ArrayList<CarTypeBean>();
				for (int i=0;i<jsonArray.length();i++) {
					CarTypeBean itembean = new CarTypeBean();
					JSONObject jObject = jsonArray.getJSONObject(i);
					if (jObject.has("carbrand")) {
						itembean.setCarBrand(jObject.optString("carbrand"));
					}
					if (jObject.has("carfactory")) {
						itembean.setCarFactory(jObject.optString("carfactory"));
					}
					if (jObject.has("carid")) {
						itembean.setCarId(jObject.optString("carid"));
					}
					if (jObject.has("carname")) {
						itembean.setCarName(jObject.optString("carname"));
					}
					if (jObject.has("cartype")) {
						itembean.setCarType(jObject.optString("cartype"));
					}
					if (jObject.has("typeid")) {
						itembean.setTypeId(jObject.optInt("typeid"));
					}
					tempList.add(itembean);
				}
				bean.setCarTypeBean(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	/**
	 * 菜单配置列表
	 */
	public static MenuConfListBean queryList(String data){
		MenuConfListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new MenuConfListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// Menu entries keep the server's array order, which is the only ordering this parser
			// gives the list.
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jsonArray = new JSONArray(json);
				List<MenuConfBean> tempList = new ArrayList<MenuConfBean>();
				for (int i=0;i<jsonArray.length();i++) {
					MenuConfBean itembean = new MenuConfBean();
					JSONObject jObject = jsonArray.getJSONObject(i);
					if (jObject.has("id")) {
						// id is an int via optInt. The other menu fields are strings.
						itembean.setId(jObject.optInt("id"));
					}
					if (jObject.has("menuname")) {
						itembean.setMenuname(jObject.optString("menuname"));
					}
					if (jObject.has("menuurl")) {
						itembean.setMenuurl(jObject.optString("menuurl"));
					}
					if (jObject.has("description")) {
						itembean.setDescription(jObject.optString("description"));
					}
					if (jObject.has("code")) {
						itembean.setCode(jObject.optString("code"));
					}
					if (jObject.has("createtime")) {
						itembean.setCreatetime(jObject.optString("createtime"));
					}
					tempList.add(itembean);
				}
				bean.setList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	/**
	 * 我的告警信息
	 */
	public static AlertListBean getAlertList(String data){
		AlertListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new AlertListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// Here data is an object that wraps a triggerci count and a list array, not a bare
			// array.
			if (jo.has("data")	&& !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONObject dataObj = new JSONObject(json);
				// triggerci is set before, and independently of, the list, so a response can carry
				// the count with no alerts.
				if(dataObj.has("triggerci")){
					bean.setTriggerci(dataObj.optInt("triggerci"));
				}
				// list is read back as text and parsed as an array. An empty list string skips
				// setList.
				if(dataObj.has("list")	&& !TextUtils.isEmpty(dataObj.optString("list"))){
					JSONArray jsonArray = new JSONArray(dataObj.optString("list"));
					List<AlertBean> tempList = new ArrayList<AlertBean>();
					for (int i=0;i<jsonArray.length();i++) {
						AlertBean itembean = new AlertBean();
						JSONObject jObject = jsonArray.getJSONObject(i);
						if (jObject.has("id")) {
							itembean.setId(jObject.optInt("id"));
						}
						if (jObject.has("type")) {
							itembean.setType(jObject.optString("type"));
						}
						if (jObject.has("status")) {
							itembean.setStatus(jObject.optInt("status"));
						}
						if (jObject.has("statusname")) {
							itembean.setStatusname(jObject.optString("statusname"));
						}
						if (jObject.has("beginci")) {
							// beginci, endci, status, id and isalert are ints via optInt, so a
							// present non-numeric value becomes 0.
							itembean.setBeginci(jObject.optInt("beginci"));
						}
						if (jObject.has("endci")) {
							itembean.setEndci(jObject.optInt("endci"));
						}
						if (jObject.has("createtime")) {
							itembean.setCreatetime(jObject.optString("createtime"));
						}
						if (jObject.has("isalert")) {
							itembean.setIsalert(jObject.optInt("isalert"));
						}
						if (jObject.has("alerttext")) {
							itembean.setAlerttext(jObject.optString("alerttext"));
						}
						tempList.add(itembean);
					}
					bean.setList(tempList);
				}
			}
			// The envelope is attached through setBean here, after both the count and the list
			// have been read.
			bean.setBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	/**
	 * 获取用户详细信息
	 */
	public static UserDetailBean getUserDetail(String data){
		UserDetailBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new UserDetailBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			
			// data is one user object holding profile fields plus three optional nested arrays:
			// deviceList, userCarList and emergencyContact.
			if (jo.has("data") && !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				// The parse throws if data is an array, and then the whole profile is discarded.
				JSONObject jObj = new JSONObject(json); 
				// Profile fields are all read with optString, so a numeric height such as 170 is
				// stored as "170".
				if(jObj.has("mobileNo")){
					bean.setMobileNo(jObj.optString("mobileNo"));
				}
				if(jObj.has("photoId")){
					bean.setPhotoId(jObj.optString("photoId"));
				}
				if(jObj.has("nickName")){
					bean.setNickName(jObj.optString("nickName"));
				}
				if(jObj.has("height")){
					bean.setHeight(jObj.optString("height"));
				}
				if(jObj.has("sex")){
					bean.setSex(jObj.optString("sex"));
				}
				if(jObj.has("userId")){
					bean.setUserId(jObj.optString("userId"));
				}
				if(jObj.has("weight")){
					bean.setWeight(jObj.optString("weight"));
				}
				if(jObj.has("signature")){
					bean.setSignature(jObj.optString("signature"));
				}
				if(jObj.has("birthday")){
					bean.setBirthday(jObj.optString("birthday"));
				}
				// Device records here use different keys from getQueryDeviceBind: deviceNickName
				// fills the nickname, simPhone fills the SIM phone, and androidMacAddress fills
				// the Android address.
				if(jObj.has("deviceList") && !TextUtils.isEmpty(jObj.optString("deviceList"))){
					String devices = jObj.optString("deviceList");
					JSONArray jArray = new JSONArray(devices);
					List<BtDevice> tempList = new ArrayList<BtDevice>();
					for (int i=0;i<jArray.length();i++) {
						BtDevice itembean = new BtDevice();
						JSONObject jObject = jArray.getJSONObject(i);
						if (jObject.has("deviceNickName")) {
							itembean.setNicname(jObject.optString("deviceNickName") );
						}
						if (jObject.has("deviceTypeName")) {
							itembean.setDeviceTypeName(jObject.optString("deviceTypeName") );
						}
						if (jObject.has("categoryName")) {
							itembean.setCategoryName(jObject.optString("categoryName") );
						}
						if (jObject.has("sn")) {
							itembean.setSn(jObject.optString("sn") );
						}
						if (jObject.has("imei")) {
							itembean.setImei(jObject.optString("imei") );
						}
						if (jObject.has("simPhone")) {
							itembean.setSimphone(jObject.optString("simPhone") );
						}
						if (jObject.has("androidMacAddress")) {
							itembean.setAndroidAddress(jObject.optString("androidMacAddress") );
						}
						if (jObject.has("iosMacAddress")) {
							itembean.setIosAddress(jObject.optString("iosMacAddress") );
						}
						if (jObject.has("max")) {
							itembean.setMax(jObject.optString("max") );
						}
						if (jObject.has("createTime")) {
							// createTime is stored as the bind date, so BtDevice's bindDate holds
							// the record's creation time for devices parsed from this response.
							itembean.setBindDate(jObject.optString("createTime") );
						}
						if (jObject.has("serviceBeginTime")) {
							itembean.setServiceBeginTime(jObject.optString("serviceBeginTime") );
						}
						if (jObject.has("serviceEndTime")) {
							itembean.setServiceEndTime(jObject.optString("serviceEndTime") );
						}
						tempList.add(itembean);
					}
					bean.setDeviceList(tempList);
				}
				
				// Each car becomes a CarBean without its own envelope. Only the top-level
				// UserDetailBean gets one.
				if(jObj.has("userCarList") && !TextUtils.isEmpty(jObj.optString("userCarList"))){
					String cars = jObj.optString("userCarList");
					JSONArray jArray = new JSONArray(cars);
					List<CarBean> tempList = new ArrayList<CarBean>();
					for (int i=0;i<jArray.length();i++) {
						CarBean itembean = new CarBean();
						JSONObject jObject = jArray.getJSONObject(i);
						if (jObject.has("carId")) {
							itembean.setCarId(jObject.optString("carId"));
						}
						if (jObject.has("brandId")) {
							itembean.setBrandId(jObject.optString("brandId"));
						}
						if (jObject.has("carBrand")) {
							itembean.setCarBrand(jObject.optString("carBrand"));
						}
						if (jObject.has("carTypeId")) {
							itembean.setCarTypeId(jObject.optString("carTypeId"));
						}
						if (jObject.has("carType")) {
							itembean.setCarType(jObject.optString("carType"));
						}
						if (jObject.has("carFactory")) {
							itembean.setCarFactory(jObject.optString("carFactory"));
						}
						if (jObject.has("carNum")) {
							itembean.setCarNum(jObject.optString("carNum"));
						}
						if (jObject.has("vin")) {
							itembean.setVin(jObject.optString("vin"));
						}
						if (jObject.has("partnerId")) {
							itembean.setPartnerId(jObject.optString("partnerId"));
						}
						tempList.add(itembean);
					}
					bean.setCarList(tempList);
				}
				// The three nested arrays are independent, so a missing deviceList does not stop
				// the cars or contacts from being read.
				if(jObj.has("emergencyContact") && !TextUtils.isEmpty(jObj.optString("emergencyContact"))){
					String emergencyContact = jObj.optString("emergencyContact");
					JSONArray jArray = new JSONArray(emergencyContact);
					List<EmergencyContact> tempList = new ArrayList<EmergencyContact>();
					for (int i=0;i<jArray.length();i++) {
						EmergencyContact itembean = new EmergencyContact();
						JSONObject jObject = jArray.getJSONObject(i);
						if (jObject.has("name")) {
							itembean.setName(jObject.optString("name"));
						}
						if (jObject.has("phone")) {
							itembean.setPhone(jObject.optString("phone"));
						}
						if (jObject.has("relationship")) {
							// relationship goes through optInt and back to text, so 2 or "2"
							// becomes "2", while a non-numeric value such as "friend" becomes "0".
							// getEmergencyContactListBean keeps the raw text instead.
							itembean.setRelationship(String.valueOf(jObject.optInt("relationship")));
						}
						tempList.add(itembean);
					}
					bean.setContactList(tempList);
				}
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	public static ResuceServiceListBean  getResuceServiceList(String data){
		ResuceServiceListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new ResuceServiceListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// data is an array of service records. Every field is copied as a string, so times
			// keep the server's format and do not pass through getFinalTime.
			if (jo.has("data") && !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jArray = new JSONArray(json);
				List<ResuceServiceBean> tempList = new ArrayList<ResuceServiceBean>();
				for (int i=0;i<jArray.length();i++) {
					ResuceServiceBean rsb = new ResuceServiceBean();
					// Every element must be an object, or getJSONObject throws and the method
					// returns null.
					JSONObject jObj = jArray.getJSONObject(i);
						if (jObj.has("sn")) {
							rsb.setSn(jObj.optString("sn"));
						}
						if (jObj.has("tagName")) {
							rsb.setTagName(jObj.optString("tagName"));
						}
						if (jObj.has("beginTime")) {
							rsb.setBeginTime(jObj.optString("beginTime"));
						}
						if (jObj.has("endTime")) {
							rsb.setEndTime(jObj.optString("endTime"));
						}
						if (jObj.has("detail")) {
							rsb.setDetail(jObj.optString("detail"));
						}
						if (jObj.has("buildBeginTime")) {
							rsb.setBuildBeginTime(jObj.optString("buildBeginTime"));
						}
						if (jObj.has("buildEndTime")) {
							rsb.setBuildEndTime(jObj.optString("buildEndTime"));
						}
						if (jObj.has("rescueCode")) {
							rsb.setRescueCode(jObj.optString("rescueCode"));
						}
						if (jObj.has("rescueTypeName")) {
							rsb.setRescueTypeName(jObj.optString("rescueTypeName"));
						}
						if (jObj.has("itemName")) {
							rsb.setItemName(jObj.optString("itemName"));
						}
						if (jObj.has("itemDetail")) {
							rsb.setItemDetail(jObj.optString("itemDetail"));
						}
					tempList.add(rsb);
				}
				bean.setList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	public static RepairListBean  getNearby4s(String data){
		RepairListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new RepairListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			if (jo.has("data") && !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jArray = new JSONArray(json);
				// Every element yields a RepairBean, even when it has none of the keys below.
				ArrayList<RepairBean> tempList = new ArrayList<RepairBean>();
				for (int i=0;i<jArray.length();i++) {
					RepairBean itembean = new RepairBean();
					JSONObject jObj = jArray.getJSONObject(i);
						// id is the only int field. The rest, including userid, are strings.
						if (jObj.has("id")) {
							itembean.setId(jObj.optInt("id"));
						}
						if (jObj.has("userid")) {
							itembean.setUserid(jObj.optString("userid"));
						}
						
						if (jObj.has("sn")) {
							itembean.setSn(jObj.optString("sn"));
						}
						
						if (jObj.has("logoPath")) {
							itembean.setLogoPath(jObj.optString("logoPath"));
						}
						
						if (jObj.has("partnerName")) {
							itembean.setPartnerName(jObj.optString("partnerName"));
						}
						
						if (jObj.has("telephone")) {
							itembean.setTelephone(jObj.optString("telephone"));
						}
						if (jObj.has("lat")) {
							// Coordinates and distance stay as strings here, unlike
							// getShop4SListBean, which reads the same keys as doubles.
							itembean.setLat(jObj.optString("lat"));
						}
						if (jObj.has("lng")) {
							itembean.setLng(jObj.optString("lng"));
						}
						if (jObj.has("distance")) {
							itembean.setDistance(jObj.optString("distance"));
						}
						if (jObj.has("serBrand")) {
							itembean.setSerBrand(jObj.optString("serBrand"));
						}
						
						if (jObj.has("serBrandName")) {
							itembean.setSerBrandName(jObj.optString("serBrandName"));
						}
						if (jObj.has("serItem")) {
							itembean.setSerItem(jObj.optString("serItem"));
						}
						if (jObj.has("detailurl")) {
							itembean.setDetailurl(jObj.optString("detailurl"));
						}
					tempList.add(itembean);
				}
				bean.setList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	public static MsgHlperListBean getMsgHelperBean(String data){
		MsgHlperListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new MsgHlperListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// data is an object with up to three optional sections. Each section becomes at most
			// one RemindAssistantBean tagged by type: 1 for resuceservice, 2 for carmaintain and 3
			// for insurance.
			if (jo.has("data") && !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				// The list is filled in that fixed order, so with only carmaintain and insurance
				// present it holds [type 2, type 3].
				List< RemindAssistantBean> tempList = new ArrayList<RemindAssistantBean>();
				JSONObject dataObj = new JSONObject(json);
				if(dataObj.has("resuceservice") && !TextUtils.isEmpty(dataObj.optString("resuceservice"))){
					RemindAssistantBean itembean = new RemindAssistantBean();
					// getJSONObject requires the section to be an object. Any other shape throws
					// and nulls the whole result.
					JSONObject resuceservice = dataObj.getJSONObject("resuceservice");
					itembean.type = 1;
					if(resuceservice.has("sn")){
						itembean.sn=resuceservice.getString("sn");
					}
					if(resuceservice.has("userid")){
						// getInt is used here, so a non-numeric userid throws and nulls the
						// result.
						itembean.userid=resuceservice.getInt("userid");
					}
					if(resuceservice.has("begintime")){
						// The service times pass through getFinalTime, which strips a trailing
						// ".0". The carmaintain and insurance times are stored unchanged.
						itembean.begintime=getFinalTime(resuceservice.getString("begintime"));
					}
					if(resuceservice.has("endtime")){
						itembean.endtime=getFinalTime(resuceservice.getString("endtime"));
					}
					if(resuceservice.has("bindtime")){
						itembean.bindtime=getFinalTime(resuceservice.getString("bindtime"));
					}
					tempList.add(itembean);
				}
				if(dataObj.has("carmaintain") && !TextUtils.isEmpty(dataObj.optString("carmaintain"))){
					RemindAssistantBean itembean = new RemindAssistantBean();
					JSONObject carmaintain = dataObj.getJSONObject("carmaintain");
					itembean.type = 2;
					if(carmaintain.has("id")){
						// The carmaintain mileage and remind-time values are kept as strings via
						// getString, so numeric mileage such as 5000 becomes "5000".
						itembean.id=carmaintain.getInt("id");
					}
					if(carmaintain.has("sn")){
						itembean.sn=carmaintain.getString("sn");
					}
					if(carmaintain.has("userid")){
						itembean.userid=carmaintain.getInt("userid");
					}
					if(carmaintain.has("lastremindtime")){
						itembean.lastremindtime=carmaintain.getString("lastremindtime");
					}
					if(carmaintain.has("maintainmileage")){
						itembean.maintainmileage=carmaintain.getString("maintainmileage");
					}
					if(carmaintain.has("drivemileage")){
						itembean.drivemileage=carmaintain.getString("drivemileage");
					}
					tempList.add(itembean);
				}
				if(dataObj.has("insurance") && !TextUtils.isEmpty(dataObj.optString("insurance"))){
					// insurance must be an array, or getJSONArray throws and the method returns
					// null.
					JSONArray jArray = dataObj.getJSONArray("insurance");
					// Fewer than two records produce no type 3 entry at all, and records past the
					// second are ignored. For example, three records give one entry built from the
					// first two.
					if(jArray.length() >= 2){
						RemindAssistantBean itembean = new RemindAssistantBean();
						itembean.type = 3;
						
						// 前两条保险记录合并为一条提醒
						JSONObject jObject = jArray.getJSONObject(0);
									
						// Fields of the first record go into the slots suffixed 1.
						if(jObject.has("typeid")){
							itembean.typeid1=jObject.getInt("typeid");
						}
						if(jObject.has("companyid")){
							itembean.companyid1=jObject.getString("companyid");
						}
						if(jObject.has("companyname")){
							itembean.companyname1=jObject.getString("companyname");
						}
						if(jObject.has("companytypeid")){
							itembean.companytypeid1=jObject.getString("companytypeid");
						}
						if(jObject.has("typename")){
							itembean.typename1=jObject.getString("typename");
						}
						if(jObject.has("effectivedate")){
							itembean.effectivedate1=jObject.getString("effectivedate");
						}
						if(jObject.has("duedate")){
							itembean.duedate1=jObject.getString("duedate");
						}
						// sn, userid and partnerid are taken from the first record only. The
						// second record supplies just the suffix-2 fields.
						if(jObject.has("sn")){
							itembean.sn=jObject.getString("sn");
						}
						if(jObject.has("userid")){
							itembean.userid=jObject.getInt("userid");
						}
						if(jObject.has("partnerid")){
							// partnerid is read as text and parsed with Integer.parseInt. An empty
							// string leaves it untouched, and a non-numeric value throws
							// NumberFormatException, which is not a JSONException and so is not
							// caught by the handler below.
							String partnerid = jObject.getString("partnerid");
							if(!TextUtils.isEmpty(partnerid)){
								itembean.partnerid = Integer.parseInt(partnerid);
							}
							
						}
						
						
						
						 // jObject is reused for the second record, whose fields fill the slots
						 // suffixed 2.
						 jObject = jArray.getJSONObject(1);
						 if(jObject.has("typeid")){
							 	itembean.typeid2=jObject.getInt("typeid");
							}
							if(jObject.has("companyid")){
								itembean.companyid2=jObject.getString("companyid");
							}
							if(jObject.has("companyname")){
								itembean.companyname2=jObject.getString("companyname");
							}
							if(jObject.has("companytypeid")){
								itembean.companytypeid2=jObject.getString("companytypeid");
							}
							if(jObject.has("typename")){
								itembean.typename2=jObject.getString("typename");
							}
							if(jObject.has("effectivedate")){
								itembean.effectivedate2=jObject.getString("effectivedate");
								
							}
							if(jObject.has("duedate")){
								itembean.duedate2=jObject.getString("duedate");
							}
							
							// The entry is added inside the length check, so the merged insurance
							// entry appears once at most.
							tempList.add(itembean);
						}
					
				}
				// setList runs whenever data is non-empty, even if no section matched, which gives
				// an empty list.
				bean.setList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	// 去掉时间字符串末尾的“.0”
	private static String getFinalTime(String time){
		String result = time;
		// Null or empty input comes back unchanged. Otherwise exactly two characters are cut, so
		// "12:30:45.0" becomes "12:30:45", while "12:30:45.00" is kept because it does not end
		// with ".0".
		if(!TextUtils.isEmpty(result) && result.endsWith(".0")){
			result = result.substring(0,result.length()-2);
		}
		return result;
	}

	
	
	public static CompanyInsuranceListBean getCompanyInsuranceListBean(String data){
		CompanyInsuranceListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new CompanyInsuranceListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			if (jo.has("data") && !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				// Items are stored through the bean's public fields rather than through setters.
				ArrayList<CompanyInsuranceBean> tempList = new ArrayList<CompanyInsuranceBean>();
				JSONArray jArray = new JSONArray(json);
				for (int i=0;i<jArray.length();i++) {
					CompanyInsuranceBean itembean = new CompanyInsuranceBean();
					JSONObject jObject = jArray.getJSONObject(i);
					
					// companytypeid, companyid and typeid use getInt, so one non-numeric value
					// throws and discards the whole list, not just that entry.
					if (jObject.has("companytypeid")) {
						itembean.companytypeid = jObject.getInt("companytypeid");
					}
					if (jObject.has("companyid")) {
						itembean.companyid = jObject.getInt("companyid");
					}
					
					if (jObject.has("companyname")) {
						itembean.companyname = jObject.getString("companyname");
					}
					
					if (jObject.has("typeid")) {
						itembean.typeid = jObject.getInt("typeid");
					}
					if (jObject.has("typename")) {
						itembean.typename = jObject.getString("typename");
					}
					tempList.add(itembean);
				}
				bean.setList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	public static Shop4SListBean  getShop4SListBean(String data){
		Shop4SListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new Shop4SListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			if (jo.has("data") && !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				ArrayList<Shop4SBean> tempList = new ArrayList<Shop4SBean>();
				JSONArray jArray = new JSONArray(json);
				for (int i=0;i<jArray.length();i++) {
					Shop4SBean itembean = new Shop4SBean();
					JSONObject jObject = jArray.getJSONObject(i);
					
					// All fields use the throwing getters, so any entry whose value cannot be
					// converted nulls the whole response.
					if (jObject.has("id")) {
						itembean.id = jObject.getInt("id");
					}
					if (jObject.has("logoPath")) {
						itembean.logoPath = jObject.getString("logoPath");
					}
					
					if (jObject.has("partnerName")) {
						itembean.partnerName = jObject.getString("partnerName");
					}
					
					if (jObject.has("telephone")) {
						itembean.telephone = jObject.getString("telephone");
					}
					if (jObject.has("lat")) {
						// getDouble accepts a number or a numeric string such as "31.2", but
						// throws on anything else, and that nulls the result.
						itembean.lat = jObject.getDouble("lat");
					}
					if (jObject.has("lng")) {
						itembean.lng = jObject.getDouble("lng");
					}
					
					if (jObject.has("distance")) {
						itembean.distance = jObject.getDouble("distance");
					}
					if (jObject.has("serBrandName")) {
						itembean.serBrandName = jObject.getString("serBrandName");
					}
					if (jObject.has("serItem")) {
						itembean.serItem = jObject.getString("serItem");
					}
					if (jObject.has("detailurl")) {
						itembean.detailurl = jObject.getString("detailurl");
					}
					tempList.add(itembean);
				}
				bean.setList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	
	public static EmergencyContactListBean getEmergencyContactListBean(String data){
		EmergencyContactListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new EmergencyContactListBean();
			ServerBaseBean sbb = new ServerBaseBean();
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			if (jo.has("data") && !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				ArrayList<EmergencyContact> tempList = new ArrayList<EmergencyContact>();
				JSONArray jArray = new JSONArray(json);
				for (int i=0;i<jArray.length();i++) {
					EmergencyContact itembean = new EmergencyContact();
					JSONObject jObject = jArray.getJSONObject(i);
					
					// id is assigned straight to the field while the other values go through
					// setters. getInt throws on a non-numeric id.
					if (jObject.has("id")) {
						itembean.id = jObject.getInt("id");
					}
					if (jObject.has("name")) {
						itembean.setName(jObject.getString("name"));
					}
					
					if (jObject.has("phone")) {
						itembean.setPhone(jObject.getString("phone"));
					}
					
					if (jObject.has("relationship")) {
						// relationship is kept as the server's text via getString, so 2 becomes
						// "2" and a word stays unchanged.
						itembean.setRelationship(jObject.getString("relationship"));
					}
					
					tempList.add(itembean);
				}
				bean.setList(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
	
	public static BtSettingListBean getBluetoothSetting(String data){
		BtSettingListBean bean = null;
		JSONObject jo = null;
		try {
			jo = new JSONObject(data);
			bean = new BtSettingListBean();
			ServerBaseBean sbb = new ServerBaseBean();               
			if (jo.has("retCode")) {
				sbb.setRetCode(jo.optInt("retCode"));
			}
			if (jo.has("message")) {
				sbb.setMessage(jo.optString("message"));
			}
			if (jo.has("page")) {
				sbb.setPage(jo.optString("page"));
			}
			// data is an array of reminder settings, and each element yields one BtSettingBean in
			// array order.
			if (jo.has("data") && !TextUtils.isEmpty(jo.optString("data"))) {
				String json = jo.optString("data");
				sbb.setData(json);
				JSONArray jArray = new JSONArray(json);
				List<BtSettingBean> tempList = new ArrayList<BtSettingBean>();
				for (int i=0;i<jArray.length();i++) {
					BtSettingBean btSettingBean = new BtSettingBean();
					JSONObject jObject = jArray.getJSONObject(i);
					if (jObject.has("id")) {
						btSettingBean.setId(jObject.optInt("id"));
					}
					// Keys here mix remind_type and trigger_times with createtime and
					// timeinterval. Each must match the payload spelling exactly, or the field
					// stays at its default.
					if (jObject.has("remind_type")) {
						btSettingBean.setRemindType(jObject.optInt("remind_type"));
					}
					if (jObject.has("code")) {
						btSettingBean.setCode(jObject.optString("code"));
					}
					if (jObject.has("createtime")) {
						btSettingBean.setCreateTime(jObject.optString("createtime"));
					}
					if (jObject.has("message")) {
						btSettingBean.setMessage(jObject.optString("message"));
					}
					if (jObject.has("trigger_times")) {
						btSettingBean.setTriggerTimes(jObject.optInt("trigger_times"));
					}
					if (jObject.has("timeinterval")) {
						// timeinterval is read as a double. optDouble gives NaN for a present
						// non-numeric value such as "abc".
						btSettingBean.setTimeinterval(jObject.optDouble("timeinterval"));
					}
					tempList.add(btSettingBean);
				}
				bean.setBtSettingBeans(tempList);
			}
			bean.setBaseBean(sbb);
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}

		return bean;
	}
}
