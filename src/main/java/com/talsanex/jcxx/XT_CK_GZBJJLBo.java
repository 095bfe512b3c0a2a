/*
 * Runs the SQL for the XT_CK_GZBJJL actions: counting and paging under a caller-built where
 * clause, a code count, and insert, update and delete through PublicBO. Writes use a connection
 * borrowed from the inherited dataBaseService and close it in finally, so it is released on
 * failure as well. Paging selects a fixed column list and turns the two timestamps into text, so
 * the JSON rows carry formatted strings for them.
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

public class XT_CK_GZBJJLBo extends BaseBO {
    private final Log log = LogFactory.getLog(getClass());
    /**
     * The count is read from the first row under key count as a String; no rows give 0.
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
        // to_char renders createtime and cltime as yyyy-MM-dd hh24:mi:ss text and keeps the output
        // names createtime and cltime; the where clause is appended as passed.
        String sql="select ckzcname,bjlxname,bjms,lyjlid,jlrname,clrname,ztname,clfsname,clms,memo,to_char(createtime,'yyyy-MM-dd hh24:mi:ss')as createtime,to_char(cltime,'yyyy-MM-dd hh24:mi:ss')as cltime from "+tablename+" "+wheresql;
        list = dataBaseService.executePageQuery(sql,beginpage,pagesize);
        return list;
    }
    /**
     * ID is the key column; exceptions reach the caller after the connection is closed.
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
            // quote doubles single quotes in id and turns null into ''.
            bo.delRowByWhereFromTable(conn,tablename," where ID="+quote(id));
        } finally {
            dataBaseService.closeConnection();
        }
    }

    /**
     * Counts rows with this code and excludes the row with this id when one is given; a blank code
     * or id drops that condition, so code A01 with id 7 adds and code = 'A01' and id != '7'.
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
     * Example: it's becomes 'it''s'.
     */
    private static String quote(String value) {
        return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
    }
}
