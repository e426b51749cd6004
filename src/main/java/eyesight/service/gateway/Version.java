package eyesight.service.gateway;

/**
 * this class contains the version number of the APi jar
 */
class Version {
	
	/**
	 * the version 
	 * the package name format is: " <phone>-<os>-< major version number>-<4 digit build number>-< branch>__<date>-<time>" 
	 */
	static final String version = "oppo-R829-android-3.2.0.3.9-12093-RC1__2014-01-27_12:44:01" ;
}
