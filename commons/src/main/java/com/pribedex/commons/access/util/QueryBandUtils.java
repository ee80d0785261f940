package com.pribedex.commons.access.util;

import com.pribedex.commons.access.exception.DBException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers that build a fresh procedure object per call. BOTH_IN_TRANSACTION_AND_SESSION and
 * FOR_FIRST_MATCH are both 0, so either sends the same type.
 */
public class QueryBandUtils {
	
	/**
	 * Apache Logger instance
	 */
	private static Log log = LogFactory.getLog(QueryBandUtils.class);
	
	/**
	 * To extract for both transaction and session
	 */
	public static final short BOTH_IN_TRANSACTION_AND_SESSION = 0;
	
	/**
	 * To extract for only first match
	 */
	public static final short FOR_FIRST_MATCH = 0;
	
	/**
	 * To extract for transaction
	 */
	public static final short FOR_TRANSACTION = 1;
	
	/**
	 * To extract for session
	 */
	public static final short FOR_SESSION = 2;

	/**
	 * Gets the value for the querBand name passed. 
	 * <em>type</em> is used to parse for transaction or session alone is required.
	 * 
	 * @param con
	 * 		Connection object. Typically obtained from <em>Datasource</em>.
	 * @param type
	 * 		Specifies if transaction or session is specified. Refer possible types above in this class.
	 * @param name
	 * 		Name of querband which value is required.
	 * @return
	 * 		Value of the querband requested.
	 * @throws DBException
	 * 		Generic DBException wrapper
	 */
	public static String getQueryBandValue(Connection con, short type, String name) throws DBException  {
				
		GetQueryBandValue getQueryBandValue = new GetQueryBandValue();
		getQueryBandValue.setType(type);
		getQueryBandValue.setName(name);
		try {
			// The caller owns con and it is not closed here. execute(Connection) closes only its
			// statement.
			getQueryBandValue.execute(con);
		} catch (SQLException e) {
			//TODO: Move to i18n log text
			log.error("Unable to access queryband value", e);
			// The SQLException is logged, then wrapped through the SQLException constructor, so
			// its SQLState and error code are copied.
			throw new DBException(Messages.getString("QueryBandUtils.0"), e);
		}
		
		QueryBandValue[] values = getQueryBandValue.getQueryBandValueList();
		// Only the first row is used. Returns null when no row came back.
		if(values.length>0){
			return values[0].getValue();
		}
		return null;
	}
	
	
	/**
	 * @param con
	 * 		Connection obtained for executing the stored procedure
	 * @return
	 * 		Returns all values of the querbands as a semi colon sepatared values <br/>
	 * 		i.e. key1=value1;key2=value2,...n
	 * @throws DBException
	 * 		Generic DBException wrapper
	 */
	public static String getQueryBands(Connection con) throws DBException {		
		GetQueryBands getQueryBands = new GetQueryBands();
		try {
			getQueryBands.execute(con);
		} catch (SQLException e) {
			//TODO: Move to i18n log text
			log.error("Unable to access querybands", e);
			// Wrapped through the SQLException constructor, so SQLState and error code are kept.
			throw new DBException(Messages.getString("QueryBandUtils.1"), e);
		}
		
		QueryBands[] querybands = getQueryBands.getQueryBandsList();
		if(querybands.length>0){
			// The first row's single column, or null when the result is empty.
			return querybands[0].getRETURN0();
		}		
		return null;
	}
	
	/**
	 * Return all the user set querbands as an array of objects derived from <em>QueryBandPairs</em> 
	 * @param con
	 * 		Connection object. Typically obtained from <em>Datasource</em>.
	 * @param type
	 * 		Specifies if transaction or session is specified. Refer possible types above in this class.
	 * @return
	 * 		Array of QueryBandPairs derived
	 * @throws DBException
	 * 		Generic DBException wrapper
	 */
	public static QueryBandPairs[] getQueryBandPairs(Connection con, short type) throws DBException{
		GetQueryBandPairs getQueryBandPairs = new GetQueryBandPairs();
		getQueryBandPairs.setType(type);
		try {
			getQueryBandPairs.execute(con);
		} catch (SQLException e) {
			//TODO: Move to i18n log text
			log.error("Unable to access queryband pairs", e);
			throw new DBException(Messages.getString("QueryBandUtils.2"), e);
		}
		
		// Never null: an empty array when no pairs exist.
		return getQueryBandPairs.getQueryBandPairsList();
	}
	
	
}
