/*
 * Runs the SQL behind the TR_YW_BJLX_JC actions. It counts and pages rows of a table or view under
 * a caller-built where clause, checks whether a code is already taken, and inserts, updates or
 * deletes rows through PublicBO. Reads go through the inherited dataBaseService query methods.
 * Writes borrow a connection from it and close it in a finally block, so it is released even when
 * the write fails. Values this class writes into SQL go through quote, which doubles single
 * quotes.
 */
package com.talsanex.jcxx;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TR_YW_BJLX_JCBo extends BaseBO {
    private final Log log = LogFactory.getLog(getClass());
    /**
     * wheresql is appended as given, so the caller supplies it starting with where. The count is
     * read from the first row under the key count and cast to String before parsing; an empty
     * result gives 0.
     */
    public int getRowCount(String tablename, String wheresql){
        int count=0;
        String sql="select count(1) as count from "+tablename+" "+wheresql;
        List<Object> list = dataBaseService.executeQuery(sql);
        if(list.size()>0){
            HashMap<String,Object> map=(HashMap<String,Object>)list.get(0);
            count=Integer.parseInt((String)(map.get("count")));
        }
        return count;
    }
    public List< Object> getPageList(String tablename, String wheresql, int beginpage, int pagesize) {
        List< Object> list=new ArrayList<Object>();
        String sql="select * from "+tablename+" "+wheresql;
        list = dataBaseService.executePageQuery(sql,beginpage,pagesize);
        return list;
    }
    /**
     * ID names the key column for PublicBO; exceptions propagate to the caller after the
     * connection is closed.
     */
    public void insertOrUpdate(String tablename, HashMap<String, Object> domap,String addOrUpdate) throws Exception{
        PublicBO bo = new PublicBO();
        Connection conn=dataBaseService.getConnection();
        try {
            bo.insertOrUpdateTable(conn,tablename,domap,addOrUpdate,"ID");
        } finally {
            dataBaseService.closeConnection();
        }
    }

    public void del(String tablename, String id){
        PublicBO bo = new PublicBO();
        Connection conn=dataBaseService.getConnection();
        try {
            // A null id becomes '' through quote.
            bo.delRowByWhereFromTable(conn,tablename," where ID="+quote(id));
        } finally {
            dataBaseService.closeConnection();
        }
    }

    /**
     * Counts rows with the given code other than the row with the given id. Example: code A01 and
     * id 7 add and code = 'A01' and id != '7'. A blank code drops the code filter and a blank id
     * drops the exclusion, so both blank counts the whole table.
     */
    public int getCodeCount(String tablename,String code,String id) {
        int count=0;
        String sql="select count(1) as count from "+tablename+" where "+"1=1 ";
        if(!SystemUtil.isNull(code)){
            // quotes are doubled so the value stays inside the SQL literal
            sql+=" and code = '"+code.replace("'","''")+"'";
        }
        if(!SystemUtil.isNull(id)){
            sql+=" and id != "+quote(id);
        }
        List<Object> list = dataBaseService.executeQuery(sql);
        if(list.size()>0){
            HashMap<String,Object> map=(HashMap<String,Object>)list.get(0);
            count=Integer.parseInt((String)(map.get("count")));
        }
        return count;
    }

    /**
     * Wraps a value as an SQL string literal: it's becomes 'it''s', and null becomes ''.
     */
    private static String quote(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }
}
