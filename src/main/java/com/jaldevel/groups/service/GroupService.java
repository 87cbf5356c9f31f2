/*
 * Maintains groups and their memberships in the groups and group_members tables. Paged listing and
 * counting share one filter builder, and deletion flags both tables. saveOrUpdate either creates a
 * group with its members or reconciles an existing group's members against a submitted id list.
 * After members are written, it bumps group and member versions through DataVersionsService and
 * then asks RcUsersService to clear the remote user cache; the version join only reaches members
 * whose rows already exist.
 */
package com.jaldevel.groups.service;

import com.jaldevel.common.service.JdbcDao;
import com.jaldevel.data.service.DataVersionsService;
import com.jaldevel.heart.utils.DateUtils;
import com.jaldevel.po.Group;
import com.jaldevel.po.GroupMembers;
import com.jaldevel.users.service.RcUsersService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class GroupService {
    @Autowired
    DataVersionsService dataVersionsService;

    @Autowired
    private JdbcDao jdbcDao;

    @Autowired
    RcUsersService rcUsersService;

    public List<Group> listPage(final Pageable page, Group group){
        List<Object> params = new ArrayList<Object>();
        // getSql appends its filter values to params, so this same list must be handed to the
        // query for its placeholders to bind.
        String sql = getSql(group, params);
        // Page numbers are treated as 1-based: page 2 with size 10 gives offset (2-1)*10 = 10 and
        // limit 10, which selects rows 11 to 20 in isort order.
        String ssql = "select temp_page.* from( %s ) temp_page order by isort limit %d1,%d2";
        ssql = ssql.replace("%s",sql);
        ssql = ssql.replace("%d1",(page.getPageNumber()-1)*page.getPageSize()+"");
        ssql = ssql.replace("%d2",page.getPageSize()+"");
        return jdbcDao.queryList(ssql, params, Group.class);
    }

    private String getSql(Group group, List<Object> params) {
        String sql = "select * from groups where deletedAt is null";
        if (StringUtils.isNotBlank(group.getName())) {
            sql += " and name like ?";
            // The name is wrapped in % on both sides, so searching for ab matches any group whose
            // name contains ab.
            params.add("%"+group.getName()+"%");
        }
        return sql;
    }


    public long listPageCount(Group query){
        List<Object> params = new ArrayList<Object>();
        String sql = getSql(query, params);
        String ssql = "select count(0) COUNT from( %s ) temp_page";
        ssql = ssql.replace("%s",sql);
        // The count is read from the COUNT alias and parsed through its string form, which accepts
        // whatever numeric type the driver returns.
        return Long.parseLong(jdbcDao.queryMap(ssql, params).get("COUNT")+"");
    }

    public void saveOrUpdate(Group group,String[] usersList) throws Exception{
        // An id of 0 means a new group. Any other id is treated as an existing group whose member
        // list is replaced by usersList.
        if(group.getId()==0) {
            group.setCreatedAt(DateUtils.dateToString(DateUtils.getCurrentDateTime(),"yyyy-MM-dd HH:mm:ss"));
            group.setUpdatedAt(group.getCreatedAt());
            // The first id in usersList becomes the creator. An empty array throws
            // ArrayIndexOutOfBoundsException here, before anything is written.
            group.setCreatorId(Integer.parseInt(usersList[0]));
            // memberCount is the raw array length, so a repeated id is counted twice.
            group.setMemberCount(usersList.length);
            group.setMaxMemberCount(500L);
            // timestamp holds the milliseconds of the same second-precision string stored in
            // updatedAt.
            group.setTimestamp(DateUtils.stringToDate(group.getUpdatedAt()).getTime());
            // The generated key returned by insert is needed before the member rows, which each
            // store it as groupId.
            int groupId = jdbcDao.insert(group,new String[]{"id"},"groups");
            group.setId(groupId);
            // role starts at 0 for the first id, which is the creator, and becomes 1 after the
            // first pass, so every later member gets role 1.
            int role=0;
            for(String userId:usersList){
                GroupMembers groupMembers=new GroupMembers();
                groupMembers.setGroupId(groupId);
                groupMembers.setMemberId(Integer.parseInt(userId));
                groupMembers.setDisplayName("");
                groupMembers.setRole(role);
                role=1;
                groupMembers.setIsDeleted(0L);
                groupMembers.setTimestamp(DateUtils.getCurrentUnixTime());
                groupMembers.setCreatedAt(group.getCreatedAt());
                groupMembers.setUpdatedAt(group.getUpdatedAt());
                jdbcDao.insert(groupMembers,new String[]{"id"},"group_members");
            }
            //更新data_versions
            dataVersionsService.updateGroupVersion(group.getId()+"",group.getUpdatedAt());
            // Both version updates join on group_members, so they must run after the member
            // inserts above or the new members would be missed. updateGroupMemberVersion also
            // rewrites groupVersion with the same value.
            dataVersionsService.updateGroupMemberVersion(group.getId()+"",group.getUpdatedAt());
            //刷新融云人员缓存
            rcUsersService.clearCache();
        }else{//修改人员
            // Only rows with isDeleted = 0 are loaded, so members flagged by deleteit count as
            // absent and are inserted again if resubmitted.
            String sql = "select distinct memberId,id from group_members g where g.isDeleted=0 and  groupId="+group.getId();
            List<Map> list = jdbcDao.queryList(sql, null, Map.class);
            for(Map m: list){
                boolean isExist = false;
                for(String userId:usersList){
                    // Ids are compared as strings, so 7 and 007 count as different members.
                    if(m.get("memberId").toString().equals(userId)){
                        isExist = true;
                        break;
                    }
                }
                //如果已存在的人员已经被删除了
                if(!isExist){
                    //这里直接删除
                    sql = "delete from group_members where groupId=? and memberId=?";
                    // Rows of members missing from usersList are removed outright, so the version
                    // updates below no longer reach their data_versions rows.
                    List<Object> params = new ArrayList<Object>();
                    params.add(group.getId());
                    params.add(m.get("memberId"));
                    jdbcDao.execute(sql,params);
                }
            }
            //如果新增的人员已经存在则跳过，否则新增
            for(String userId:usersList){
                boolean isExist = false;
                for(Map m: list){
                    if(m.get("memberId").toString().equals(userId)){
                        isExist = true;
                        break;
                    }
                }
                // Only ids not already present are inserted, with role 1; existing members keep
                // their row and role.
                if(!isExist){
                    GroupMembers groupMembers=new GroupMembers();
                    groupMembers.setGroupId(group.getId());
                    groupMembers.setMemberId(Integer.parseInt(userId));
                    groupMembers.setDisplayName("");
                    groupMembers.setRole(1L);
                    groupMembers.setIsDeleted(0L);
                    groupMembers.setTimestamp(DateUtils.getCurrentUnixTime());
                    groupMembers.setCreatedAt(DateUtils.dateToString(DateUtils.getCurrentDateTime(),"yyyy-MM-dd HH:mm:ss"));
                    groupMembers.setUpdatedAt(DateUtils.dateToString(DateUtils.getCurrentDateTime(),"yyyy-MM-dd HH:mm:ss"));
                    jdbcDao.insert(groupMembers,new String[]{"id"},"group_members");
                }
            }
            //更新小组信息
            group.setMemberCount(usersList.length);
            // updatedAt is refreshed to now and timestamp is recomputed from it, so the versions
            // written below reflect this edit.
            group.setUpdatedAt(DateUtils.dateToString(DateUtils.getCurrentDateTime(), "yyyy-MM-dd HH:mm:ss"));
            group.setTimestamp(DateUtils.stringToDate(group.getUpdatedAt()).getTime());
            jdbcDao.updateById(group, new String[]{"id", "CreatedAt","MaxMemberCount","CreatorId"}, "groups");
            //更新data_versions
            dataVersionsService.updateGroupVersion(group.getId()+"",group.getUpdatedAt());
            // Runs after the deletes and inserts, so the join covers exactly the members of the
            // submitted list.
            dataVersionsService.updateGroupMemberVersion(group.getId()+"",group.getUpdatedAt());
            //刷新融云人员缓存
            rcUsersService.clearCache();
        }
    }

    public Map<String,Object> findById(long id) {
        List<Object> params = new ArrayList<Object>();
        params.add(id);
        return jdbcDao.queryMap("select * from groups where id=?", params);
    }

    /**
     * Soft-deletes the group by stamping deletedAt with the current time, then flags every
     * membership row of that group as deleted. The group then drops out of listPage, getAllGroups
     * and getGroupsByUserId.
     */
    public void deleteit(String id) throws Exception {
        List<Object> params = new ArrayList<Object>();
        String sql = "update groups set  deletedAt=? where id=?";
        params.add(DateUtils.getCurrentDateTime());
        params.add(id);
        jdbcDao.execute(sql,params);
        //同时将group_members标记为已删除
        sql = "update group_members set  isdeleted=1 where groupId=?";
        params = new ArrayList<Object>();
        params.add(id);
        jdbcDao.execute(sql,params);
    }

    public String getGroupUsersList(long id) {
        // Builds a comma-separated list of distinct current member ids: members 3, 5 and 8 give
        // 3,5,8 once the trailing comma is cut. A group with no current members yields an empty
        // string.
        String str="";
        //查询所有小组用户
        String sql = "select distinct memberId from group_members g  where g.isDeleted=0 and groupId="+id;
        List<Map> list = jdbcDao.queryList(sql, null, Map.class);
        for(Map m: list){
            str+=m.get("memberId").toString()+",";
        }
        if(StringUtils.isNotBlank(str)){
            str = str.substring(0,str.length()-1);
        }
        return str;
    }

    public List<Group> getAllGroups() {
        String sql = "select * from groups where deletedAt is null order by isort";
        return jdbcDao.queryList(sql, null, Group.class);
    }



    public List<Long> getGroupsByUserId(long id) {
        // The WHERE on gm.memberId discards groups without a matching membership, and membership
        // rows match whatever their isDeleted flag. Only groups with null deletedAt are returned,
        // ordered by isort.
        String sql = "select g.id from `groups` g\n" +
                "         left join group_members gm on g.id = gm.groupId\n" +
                "  where gm.memberId = ?\n" +
                "   and g.deletedAt is null\n" +
                "order by isort";
        List<Object> params = new ArrayList<>();
        params.add(id);
        List<Map<String, Object>> result = jdbcDao.queryListMap(sql, params);
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            // Ids are parsed from their string form, so any numeric type the driver returns
            // becomes a Long.
            list.add(Long.parseLong(result.get(i).get("id")+""));
        }
        return list;
    }
}
