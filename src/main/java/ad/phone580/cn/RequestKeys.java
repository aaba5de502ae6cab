package ad.phone580.cn;

/**
 * 请求、XML与界面所用的键名和文字
 */
public class RequestKeys {

	// 协议与格式

	public String getQuerySeparator() {
		return "?";
	}

	public String getKeyValueSeparator() {
		return "=";
	}

	public String getParamSeparator() {
		return "&";
	}

	public String getUtf8Charset() {
		return "UTF-8";
	}

	public String getUtf8Alias() {
		return "UTF8";
	}

	public String getDesAlgorithm() {
		return "DES";
	}

	public String getDesTransformation() {
		return "DES/CBC/PKCS5Padding";
	}

	public String getMd5Algorithm() {
		return "MD5";
	}

	public String getHttpMethod() {
		return "POST";
	}

	public String getContentTypeHeader() {
		return "Content-Type";
	}

	public String getJsonContentType() {
		return "application/json";
	}

	public String getAcceptLanguageHeader() {
		return "Accept-Language";
	}

	public String getAcceptLanguageValue() {
		return "zh-CN";
	}

	public String getContentLengthHeader() {
		return "Content-Length";
	}

	public String getConnectionHeader() {
		return "Connection";
	}

	public String getKeepAliveValue() {
		return "Keep-Alive";
	}

	public String getCharsetHeader() {
		return "Charset";
	}

	public String getZipExtension() {
		return "zip";
	}

	// 请求参数名

	public String getAdKeyParam() {
		return "adKey";
	}

	public String getImeiParam() {
		return "imei";
	}

	public String getMacParam() {
		return "mac";
	}

	public String getModelIdParam() {
		return "modelId";
	}

	public String getAreaParam() {
		return "area";
	}

	public String getTimestampParam() {
		return "timestamp";
	}

	public String getSecretParam() {
		return "secret";
	}

	public String getDurationParam() {
		return "duration";
	}

	public String getIsClickedParam() {
		return "isClicked";
	}

	public String getAdTypeParam() {
		return "adType";
	}

	public String getShowTimeParam() {
		return "showTime";
	}

	public String getAdIdParam() {
		return "adId";
	}

	public String getAdsParam() {
		return "ads";
	}

	// XML标签名

	public String getRootKey() {
		return "root";
	}

	public String getWorkOrderIdKey() {
		return "workOrderId";
	}

	public String getWorkOrderCodeName() {
		return "workOrderCode";
	}

	public String getAdKeyName() {
		return "adKey";
	}

	public String getAdSecretName() {
		return "adSecret";
	}

	public String getClientTokenName() {
		return "clientToken";
	}

	public String getServTokenName() {
		return "servToken";
	}

	public String getSecureCodeName() {
		return "secureCode";
	}

	public String getNetworkTypeName() {
		return "networkType";
	}

	public String getClientMacName() {
		return "clientMac";
	}

	public String getSystemVersionName() {
		return "systemVersion";
	}

	public String getAppInstallInfoName() {
		return "appInstallInfo";
	}

	public String getAppRpsName() {
		return "appRps";
	}

	public String getSucceedAppsName() {
		return "succeedApps";
	}

	public String getFailAppsName() {
		return "failApps";
	}

	public String getRepeatAppsName() {
		return "repeatApps";
	}

	public String getImeiName() {
		return "imei";
	}

	public String getImsiName() {
		return "imsi";
	}

	public String getMobileMacName() {
		return "mobileMac";
	}

	public String getModelIdName() {
		return "modelId";
	}

	public String getRunOsName() {
		return "runOs";
	}

	public String getProdRunVersionName() {
		return "prodRunVersion";
	}

	public String getRemarkName() {
		return "remark";
	}

	public String getClientProdVerName() {
		return "clientProdVer";
	}

	public String getMobileConnTimeName() {
		return "mobileConnTime";
	}

	public String getRealDlAppSizeName() {
		return "realDlAppSize";
	}

	public String getRealDlAppTimeName() {
		return "realDlAppTime";
	}

	public String getInstAppSuccSizeName() {
		return "instAppSuccSize";
	}

	public String getInstAppSuccTimeName() {
		return "instAppSuccTime";
	}

	public String getF03Name() {
		return "f03";
	}

	public String getF04Name() {
		return "f04";
	}

	public String getF05Name() {
		return "f05";
	}

	public String getServiceIdName() {
		return "serviceId";
	}

	public String getErrorIdName() {
		return "errorId";
	}

	public String getErrorMessName() {
		return "errorMess";
	}

	// 界面文字

	public String getExitConfirmPrompt() {
		return "确定要退出吗？";
	}

	public String getExitLabel() {
		return "退出";
	}

	public String getCancelLabel() {
		return "取消";
	}

	public String getViewDetailLabel() {
		return "查看详情";
	}

	public String getDownloadLabel() {
		return "下载";
	}

	public String getDetailLabel() {
		return "详情";
	}

	public String getAppDetailLabel() {
		return "应用详情";
	}

	public String getRedownloadLabel() {
		return "（可重新下载）";
	}

	public String getInsertSdcardPrompt() {
		return "请先插入SD卡";
	}

	// 缓存与主题目录(相对DensityUtil.getRootDir)

	public String getCacheDirPath() {
		return "cache/";
	}

	public String getThemePath() {
		return "theme/";
	}

	public String getThemeName() {
		return "theme";
	}

	public String getDownloadIconName() {
		return "download_icon.png";
	}

	public String getTitleBackName() {
		return "title_back.png";
	}

	public String getCancelNormalName() {
		return "cancel_normal.png";
	}

	public String getCancelPressedName() {
		return "cancel_pressed.png";
	}

	// ImageLoader的两种任务

	public String getImageParam() {
		return "image";
	}

	public String getFileParam() {
		return "file";
	}

	// 隐藏地址的DES密钥与向量,占位值,使用前需替换为实际值

	public String getClientCodeKey() {
		return "CODE_KEY";
	}

	public String getClientSalt() {
		return "SALT_IV_";
	}
}
