/*
 * Connects to a vCloud server through the vCloud SDK and gathers two views of its inventory: the
 * ESX hosts under each vim server, split by whether they run server-class or desktop guests, and,
 * for each vApp, its router external IPs and the IP lists of its VMs. The constructor builds the
 * base URL and the login name. getConnection must succeed before either discovery method is
 * called, because both read the shared vcloudClient field that it sets, and disconnect logs that
 * client out afterwards. Host discovery groups admin VM query records by the vim server id taken
 * from each record, then matches those ids against the registered vim servers so results are keyed
 * by "ip#~#name". Both discovery methods return nested Hashtables and return null when an
 * exception reaches their outer catch.
 */
package com.eg;

import com.vmware.vcloud.api.rest.schema.NetworkConfigSectionType;
import com.vmware.vcloud.api.rest.schema.NetworkConfigurationType;
import com.vmware.vcloud.api.rest.schema.NetworkConnectionType;
import com.vmware.vcloud.api.rest.schema.OrganizationReferenceType;
import com.vmware.vcloud.api.rest.schema.QueryResultAdminVMRecordType;
import com.vmware.vcloud.api.rest.schema.ReferenceType;
import com.vmware.vcloud.api.rest.schema.ResourceReferenceType;
import com.vmware.vcloud.api.rest.schema.RouterInfoType;
import com.vmware.vcloud.api.rest.schema.VAppNetworkConfigurationType;
import com.vmware.vcloud.api.rest.schema.VmType;
import com.vmware.vcloud.api.rest.schema.extension.VimServerType;
import com.vmware.vcloud.sdk.Expression;
import com.vmware.vcloud.sdk.Filter;
import com.vmware.vcloud.sdk.QueryParams;
import com.vmware.vcloud.sdk.RecordResult;
import com.vmware.vcloud.sdk.VM;
import com.vmware.vcloud.sdk.Vapp;
import com.vmware.vcloud.sdk.VcloudClient;
import com.vmware.vcloud.sdk.admin.AdminOrganization;
import com.vmware.vcloud.sdk.admin.AdminVdc;
import com.vmware.vcloud.sdk.admin.VcloudAdmin;
import com.vmware.vcloud.sdk.admin.extensions.VMWVimServer;
import com.vmware.vcloud.sdk.admin.extensions.VcloudAdminExtension;
import com.vmware.vcloud.sdk.constants.Version;
import com.vmware.vcloud.sdk.constants.query.ExpressionType;
import com.vmware.vcloud.sdk.constants.query.FilterType;
import com.vmware.vcloud.sdk.constants.query.QueryAdminVMField;
import com.vmware.vcloud.sdk.constants.query.QueryRecordType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

public class EgvCloudDiscovery {

	private String vCloudHost = "";
	private String vCloudUser = "";
	private String vCloudPass = "";
	/**
	 * The constructor always overwrites this default, so its only effect is the value seen before
	 * the constructor body runs.
	 */
	private boolean isSSl = true;
	/**
	 * Base URL given to VcloudClient: the scheme chosen in the constructor plus the host as
	 * passed, with no port or path added.
	 */
	String str_URL = "";
	/**
	 * Stays null until getConnection runs. disconnect checks for null, but the discovery methods
	 * use it directly, so calling them without a connection fails inside their try blocks and they
	 * return null.
	 */
	VcloudClient vcloudClient = null;

	public EgvCloudDiscovery(String vCloudHost, String vCloudUser, String vCloudPass, String ssl) {
		this.vCloudHost = vCloudHost;
		this.vCloudUser = vCloudUser;
		this.vCloudPass = vCloudPass;
		String sslS = ssl;
		if (ssl != null && ssl.length() != 0 && !ssl.equalsIgnoreCase("none")) {
			if (sslS.equalsIgnoreCase("true") || sslS.equalsIgnoreCase("yes")) {
				this.isSSl = true;
			} else {
				this.isSSl = false;
			}
		} else {
			this.isSSl = true;
		}
		if (this.isSSl) {
			str_URL = "https://" + this.vCloudHost;
		} else {
			str_URL = "http://" + this.vCloudHost;
		}

		// Login names are qualified with the system organization. For example "administrator"
		// becomes "administrator@System", a name already ending in "@System" is kept, and a null,
		// empty or "none" user is left untouched.
		if (this.vCloudUser != null && this.vCloudUser.length() != 0 && !this.vCloudUser.equalsIgnoreCase("none")) {
			if (!this.vCloudUser.endsWith("@System")) {
				this.vCloudUser = this.vCloudUser + "@System";
			}
		}

	}

	/**
	 * Returns true only when login returns without throwing. Any exception, including bad
	 * credentials, is printed and gives false. Each call replaces vcloudClient with a new client
	 * object.
	 */
	public boolean getConnection() {
		boolean connectionStatus = false;
		try {
			if (str_URL != null && vCloudUser != null && vCloudPass != null) {
				// Turns off SDK logging globally before the client is built, so SDK messages do
				// not appear next to this class's console output.
				VcloudClient.setLogLevel(Level.OFF);
				// The API version is fixed at 5.5 for every connection.
				vcloudClient = new VcloudClient(str_URL, Version.V5_5);
				if (vcloudClient == null) {
					System.out.println("[EgvCloudDiscovery] vcloudClient object is null so return false");
					connectionStatus = false;
				} else {
					// vcloudClient is already assigned when login runs, so if login throws the
					// field keeps a client that never logged in, and disconnect will still try to
					// log it out.
					vcloudClient.login(vCloudUser, vCloudPass);
					connectionStatus = true;
					System.out.println("[EgvCloudDiscovery] connected sucessfully  " + str_URL);
				}
			} else {
				connectionStatus = false;
			}
		}

		catch (Exception ex) {
			System.out.println("[EgvCloudDiscovery] connection failed for " + str_URL + "\t\tuser=" + vCloudUser);
			connectionStatus = false;
			ex.printStackTrace();
		}
		return connectionStatus;
	}

	/**
	 * Does nothing when getConnection never created a client. A logout failure is printed and not
	 * rethrown, so callers can always call this last.
	 */
	public void disconnect() {
		if (vcloudClient == null) {
			return;
		}
		try {
			vcloudClient.logout();
		} catch (Exception ex) {
			System.out.println("[EgvCloudDiscovery] Exception occured while disconnecting " + str_URL + "\t\tuser=" + vCloudUser);
			ex.printStackTrace();
		}
	}

	/**
	 * Returns a table keyed "ip#~#name" for each vim server that hosts at least one queried VM.
	 * Each value is a table that may hold "VmEsx_i_server" (hosts with at least one server-class
	 * guest) and "VmVdi_i_server" (other hosts), each a list of "ip#~#name" host strings. With no
	 * admin VM records the result is an empty table. Any exception outside the per-record loop
	 * returns null and drops partial results.
	 */
	public Hashtable getAllVSphereHostAndVCDetails() {
		try {
			Hashtable ht_vCenter = new Hashtable();
			VcloudAdminExtension vcloudAdminExtension = vcloudClient.getVcloudAdminExtension();
			QueryParams queryParams = new QueryParams();
			// Admin VM records are read in pages of up to 128, and every page is read.
			queryParams.setPageSize(new Integer(128));
			// Both clauses exclude the UNRESOLVED status, so the AND filter keeps every admin VM
			// whose status is anything else.
			final Expression filterExpression = new Expression(QueryAdminVMField.STATUS, "UNRESOLVED", ExpressionType.NOT_EQUALS);
			final Expression filterExpression1 = new Expression(QueryAdminVMField.STATUS, "UNRESOLVED", ExpressionType.NOT_EQUALS);
			final List list_filterExpressions = new ArrayList();
			list_filterExpressions.add(new Filter(filterExpression));
			list_filterExpressions.add(new Filter(filterExpression1));
			final Filter filter = new Filter(list_filterExpressions, FilterType.AND);
			queryParams.setFilter(filter);
			// The query returns only the first page, so the loop below follows hasNextPage until
			// every record is in the list.
			RecordResult recordResult = vcloudClient.getQueryService().queryIdRecords(QueryRecordType.ADMINVM, queryParams);
			final List list_AdminStandardRecords = new ArrayList(recordResult.getRecords());
			while (recordResult.hasNextPage()) {
				recordResult = recordResult.getNextPage();
				list_AdminStandardRecords.addAll(recordResult.getRecords());
			}
			// Maps a vim server id to a table of host name to Boolean, where true means the host
			// runs at least one server-class guest.
			Hashtable ht_vcHostsMap = new Hashtable();
			if (list_AdminStandardRecords != null && list_AdminStandardRecords.size() > 0) {
				int sz = list_AdminStandardRecords.size();
				int i = 0;
				QueryResultAdminVMRecordType queryResultAdminVMRecordType = null;
				while (i < sz) {
					queryResultAdminVMRecordType = (QueryResultAdminVMRecordType) list_AdminStandardRecords.get(i);
					try {
						// The VC value is split on ':' and the token after "vimserver" (any case)
						// becomes the key. For example "urn:vcloud:vimserver:abc" gives "abc". If
						// no such token exists, the whole value is kept as the key. A null value
						// makes the StringTokenizer throw, and the catch below skips that record.
						String vcent = queryResultAdminVMRecordType.getVc();
                                                StringTokenizer st_VcheADRss = new StringTokenizer(vcent,":");
                                                while(st_VcheADRss.hasMoreTokens())
                                                {
                                                    String st_Vchtoken = st_VcheADRss.nextToken().trim();
                                                    if(st_Vchtoken.equalsIgnoreCase("vimserver"))
                                                    {
                                                        vcent = st_VcheADRss.nextToken().trim();
                                                    }
                                                }
                                                if (vcent != null) {
							Hashtable ht_vcHosts = null;
							// The host table is reused for a vim server already seen and created
							// for a new one.
							if (ht_vcHostsMap.containsKey(vcent)) {
								ht_vcHosts = (Hashtable) ht_vcHostsMap.get(vcent);
							}
							if (ht_vcHosts == null) {
								ht_vcHosts = new Hashtable();
							}
							String guestOS = null;
							boolean isServer = false;
							// A guest counts as server-class when the lower-cased name contains a
							// year from 2008 to 2022 or "server" after its first character, or
							// "linux", "centos", "other" or "freebsd" anywhere. For example
							// "microsoft windows server 2016 (64-bit)" is server-class, while
							// "microsoft windows 10 (64-bit)" is not. A record with no guest OS
							// throws here and is skipped by the catch below.
							guestOS = queryResultAdminVMRecordType.getGuestOs().toLowerCase();
							if (guestOS != null && (guestOS.indexOf("2008") > 0 || guestOS.indexOf("2012") > 0 || guestOS.indexOf("2016") > 0 || guestOS.indexOf("2019") > 0 || guestOS.indexOf("2022") > 0 || guestOS.indexOf("linux") >= 0 || guestOS.indexOf("centos") >= 0 || guestOS.indexOf("server") > 0 || guestOS.indexOf("other") >= 0 || guestOS.indexOf("freebsd") >= 0)) {
								isServer = true;
							}

							String stHost = queryResultAdminVMRecordType.getHostName();
							if (stHost != null) {
								// The host flag only moves from false to true. For VMs on one host
								// classed desktop, server, desktop, the stored value goes false,
								// true, true, so one server-class guest puts the host in the ESX
								// list.
								if (ht_vcHosts.containsKey(stHost)) {
									boolean isServerTemp = ((Boolean) ht_vcHosts.get(stHost)).booleanValue();
									// isserver = false means ESX not running Server/Linux so
									// discover as VDI only see when needed
									if (!isServerTemp) {
										// host not yet marked as server, take this VM's flag
										ht_vcHosts.put(stHost, new Boolean(isServer));
									}
								} else {
									ht_vcHosts.put(stHost, new Boolean(isServer));
								}
							}
							// Writing the table back is needed when it was newly created above;
							// for an existing table it is the same object.
							ht_vcHostsMap.put(vcent, ht_vcHosts);
						}
					} catch (Exception ex) {
						System.out.println("exception occured while getting vms");
					}
					i = i + 1;
				}
			}

			System.out.println("vcentre:(Host:IsServer)" + ht_vcHostsMap);

			// Maps each registered vim server's name to its reference. The second half of the
			// method walks these and keeps only those matched by the VM records above.
			HashMap hashMap_VCUrlToObjectMap = vcloudAdminExtension.getVMWVimServerRefsByName();
			if (hashMap_VCUrlToObjectMap != null && hashMap_VCUrlToObjectMap.size() > 0) {
				VMWVimServer vmwVimServer = null;
				Iterator itr_vcenterUrlObectMap = hashMap_VCUrlToObjectMap.keySet().iterator();
				Hashtable ht_hostIps = new Hashtable();
				while (itr_vcenterUrlObectMap.hasNext()) {
					String stHostName = (String) itr_vcenterUrlObectMap.next();
					if (stHostName == null)
						continue;
					// The two host lists and the result table are created fresh for each vim
					// server, so hosts are never mixed between vim servers.
					ArrayList a_vSphereHosts_esx = new ArrayList();
					ArrayList a_vSphereHosts_vdi = new ArrayList();
					Hashtable ht_vcCOSTempDT = new Hashtable();
					ReferenceType referenceType = (ReferenceType) hashMap_VCUrlToObjectMap.get(stHostName);
					// Fetches the full vim server resource, which supplies the href, name and URL
					// used below.
					vmwVimServer = VMWVimServer.getVMWVimServerByReference(vcloudClient, referenceType);
					VimServerType vimServerType = vmwVimServer.getResource();
                                        // The href is split on '/' and the token after "vimserver"
                                        // (any case) becomes the id, which is the form collected
                                        // from VM records. For example
                                        // ".../extension/vimServer/abc" gives "abc". This match is
                                        // what links a registered server to the hosts found above.
                                        String vCent = vimServerType.getHref();
                                        if(vCent!=null)
                                        {
                                             StringTokenizer st_VcheADRss = new StringTokenizer(vCent,"/");
                                             while(st_VcheADRss.hasMoreTokens())
                                             {
                                                 String st_Vchtoken = st_VcheADRss.nextToken().trim();
                                                 if(st_Vchtoken.equalsIgnoreCase("vimserver"))
                                                 {
                                                     vCent = st_VcheADRss.nextToken().trim();
                                                 }
                                             }
                                        }
                                        System.out.println("VC host Name"+stHostName+" href="+vCent);
                                        // Vim servers whose id never appeared in a VM record get
                                        // no entry in the result.
                                        if(vCent!=null && ht_vcHostsMap.containsKey(vCent))
                                        {
                                            Hashtable ht_host = (Hashtable)ht_vcHostsMap.get(vCent);
                                            String name = vimServerType.getName();
                                            String url = vimServerType.getUrl();
						String ip = "";
						if (url != null && url.indexOf("//") > 0) {
							int ii = url.indexOf("//");
							if (ii + 2 < url.length()) {
								url = url.substring(ii + 2);
								ii = url.indexOf(":");
								if (ii > 0) {
									ip = url.substring(0, ii);
								}
							}
						}
						if (ip == null || ip.length() == 0) {
							ip = name;
						}
						String revVCName = ip + "#~#" + name;
                                                System.out.println(" href="+vCent+" vcfinalVal "+revVCName);
                                                Enumeration vcUser = ht_host.keys();
                                                String userVCName = null;
						while (vcUser.hasMoreElements()) {
							userVCName = (String) vcUser.nextElement();
							if (userVCName == null) {
								continue;
							}
							if (userVCName == null) {
								continue;
							}
							String finalVal = null;
							boolean isIp = isIpAddress(userVCName);
							String vcIP = "";
							String vcName = "";
							if (isIp) {
								vcIP = userVCName;
								vcName = getDNSHostName(userVCName);
							} else {
								vcIP = userVCName;
								vcName = userVCName;
							}
							finalVal = vcIP + "#~#" + vcName;
                                                        System.out.println(" finalVal "+finalVal);
							// The host's flag from the VM pass chooses its list. contains() keeps
							// each "ip#~#name" string once per list.
							boolean isservervimhost = ((Boolean) ht_host.get(userVCName)).booleanValue();
							if (isservervimhost) {
								// put in esx list
								if (!a_vSphereHosts_esx.contains(finalVal)) {
									System.out.println("adding " + finalVal + " to a_vSphereHosts_esx");
									a_vSphereHosts_esx.add(finalVal);
								}
							} else {
								if (!a_vSphereHosts_vdi.contains(finalVal)) {
									System.out.println("adding " + finalVal + " to a_vSphereHosts_vdi");
									a_vSphereHosts_vdi.add(finalVal);
								}
							}
						}
						// Each list key is added only when its list is non-empty, but the vim
						// server entry itself is added even when neither list is.
						if (a_vSphereHosts_esx != null && a_vSphereHosts_esx.size() > 0) {
							ht_vcCOSTempDT.put("VmEsx_i_server", a_vSphereHosts_esx);
						}
						if (a_vSphereHosts_vdi != null && a_vSphereHosts_vdi.size() > 0) {
							ht_vcCOSTempDT.put("VmVdi_i_server", a_vSphereHosts_vdi);
						}
						ht_vCenter.put(revVCName, ht_vcCOSTempDT);
					}
				}
			}

			System.out.println(" [EgvCloudDiscovery] ht_vSphereDt ="+ht_vCenter);
			return ht_vCenter;
		} catch (Exception in_Ex) {
			return null;
		}
	}

	/**
	 * Sample run: connects, runs both discoveries and disconnects. The results are only seen
	 * through the methods' own console output.
	 */
	public static void main(String xx[]){
		EgvCloudDiscovery ed = new EgvCloudDiscovery("192.168.9.42", "administrator", "<password>", "true");
		if(ed.getConnection()){
                    ed.getAllVSphereHostAndVCDetails();
                    ed.getvAppVmDetails();
                    ed.disconnect();
		}
	}
        
        /**
         * Walks organizations, then their VDCs, then their vApps, making a server call at each
         * level. Returns a table with "vCloudvAppDetails", mapping router external IP to vApp
         * name, and "vCloudVMDetails", mapping vApp name to a table of VM display name to
         * comma-separated IPs. Each key is present only when its table is non-empty. The method
         * returns null when the admin view or the organization map is null, or when an exception
         * reaches the outer catch.
         */
        public Hashtable getvAppVmDetails() {
            Hashtable ht_vapp =  new Hashtable();
		try {
			Hashtable ht_vAppExtIpMap = new Hashtable();
			Hashtable ht_vM = new Hashtable();
			VcloudAdmin vcloudAdmin = vcloudClient.getVcloudAdmin();
			if (vcloudAdmin == null) {
				return null;
			}
			HashMap hashMap_orgs = vcloudAdmin.getAdminOrgRefsByName();
			if (hashMap_orgs == null) {
				return null;
			}
			Iterator itr_org = hashMap_orgs.keySet().iterator();
			String stOrg = null;
			OrganizationReferenceType organizationReferenceType = null;
			AdminOrganization adminOrganization = null;
			HashMap hashMap_vdcs = null;
			while (itr_org.hasNext()) {
				stOrg =  (String) itr_org.next();
				if (stOrg == null) {
					continue;
				}
				organizationReferenceType = (OrganizationReferenceType) hashMap_orgs.get(stOrg);
				adminOrganization = null;
				if (organizationReferenceType != null) {
					adminOrganization = AdminOrganization.getAdminOrgByReference(vcloudClient, organizationReferenceType);
				}
				hashMap_vdcs = null;
				if (adminOrganization != null) {
					hashMap_vdcs = adminOrganization.getAdminVdcRefsByName();
				}
				if (hashMap_vdcs != null && hashMap_vdcs.size() > 0) {
					Iterator itr_vdc = hashMap_vdcs.keySet().iterator();
					String stvdc = null;
					ReferenceType referenceType_vdc = null;
					while (itr_vdc.hasNext()) {
						stvdc = (String) itr_vdc.next();
						if (stvdc == null) {
							continue;
						}
						referenceType_vdc = (ReferenceType) hashMap_vdcs.get(stvdc);
						AdminVdc adminVdc = null;
						if (referenceType_vdc != null) {
							adminVdc = AdminVdc.getAdminVdcByReference(vcloudClient, referenceType_vdc);
						}
						if (adminVdc != null) {
							HashMap hashMap_vapps = adminVdc.getVappRefsByName();
							if (hashMap_vapps != null && hashMap_vapps.size() > 0) {
								String stvappName = null;
								ResourceReferenceType resourceReferenceType = null;
								Iterator itr_vapp = hashMap_vapps.keySet().iterator();
								while (itr_vapp.hasNext()) {
									stvappName = (String) itr_vapp.next();
									if (stvappName == null) {
										continue;
									}
									resourceReferenceType = (ResourceReferenceType) hashMap_vapps.get(stvappName);
									if (resourceReferenceType == null) {
										continue;
									}
									// A vApp that cannot be fetched is skipped, and the rest of
									// the walk goes on.
									Vapp vApp_vap = Vapp.getVappByReference(vcloudClient, resourceReferenceType);
									if (vApp_vap == null) {
										continue;
									}
									// Failures reading network configuration are printed and then
									// ignored, so the VM collection below still runs for this
									// vApp.
									NetworkConfigSectionType networkConfigSectionType = null ;
                                                                        try{
									networkConfigSectionType = vApp_vap.getNetworkConfigSection();
                                                                        }catch(Exception ex){
                                                                          ex.printStackTrace();
                                                                        }
                                                                        if (networkConfigSectionType != null) {
										List list_vAppNetworkConfigurationType = null;
                                                                                try{
										list_vAppNetworkConfigurationType = networkConfigSectionType.getNetworkConfig();
                                                                                }catch(Exception ex){
                                                                                   System.out.println(" [EgvCloudDiscovery]  exception occured while calling getNetworkConfig for vapp "+stvappName);
                                                                                   ex.printStackTrace();
                                                                                }
										if (list_vAppNetworkConfigurationType != null && list_vAppNetworkConfigurationType.size() > 0) {
											int orgSize2_a = list_vAppNetworkConfigurationType.size();
											for (int ii = 0; ii < orgSize2_a; ii++) {
												VAppNetworkConfigurationType vAppNetworkConfigurationType = (VAppNetworkConfigurationType) list_vAppNetworkConfigurationType.get(ii);
												if (vAppNetworkConfigurationType == null) {
													continue;
												}
												String net_name = vAppNetworkConfigurationType.getNetworkName();
												NetworkConfigurationType networkConfigurationType = null;
                                                                                                try{
												networkConfigurationType = vAppNetworkConfigurationType.getConfiguration();
                                                                                                }catch(Exception ex){
                                                                                                }
												if (networkConfigurationType != null) {
													RouterInfoType routerInfoType = networkConfigurationType.getRouterInfo();
													if (routerInfoType != null) {
														String extIP = routerInfoType.getExternalIp();
														if (extIP != null && extIP.length() > 0) {
															// Keys are external IPs, so when two vApps report
															// the same IP the vApp read later replaces the
															// earlier one.
															ht_vAppExtIpMap.put(extIP, stvappName);
														}
													}
												}
											}
										}
									}

									List list_vms = null;
                                                                        try{
									// A failure listing child VMs is swallowed, and the vApp then
									// gets no entry in the VM details.
									list_vms = vApp_vap.getChildrenVms();
                                                                        }catch(Exception ex){
                                                                        }
									Hashtable ht_vmName_IPMap = new Hashtable();
									if (list_vms != null && list_vms.size() > 0) {
										int orgSize2 = list_vms.size();
										for (int ii = 0; ii < orgSize2; ii++) {
											VM vm_child = (VM) list_vms.get(ii);
											if (vm_child == null) {
												continue;
											}
											VmType vm_vmType = (VmType) vm_child.getResource();
											String vmName = "";
											String vmNameAppend = "";
											if (vm_vmType != null) {
												vmName = vm_vmType.getName();
												String vmid = vm_vmType.getId();
												if (vmid != null) {
													// The part of the id after ":vm:" is appended to the
													// name so VMs with the same name stay distinct keys.
													// For example name "web" with id
													// "urn:vcloud:vm:1234" finds ":vm:" at index 10 and
													// gives "web (1234)".
													int iindex = vmid.indexOf(":vm:");
													if (iindex > 0) {
														if (vmid.length() > iindex + 4) {
															vmNameAppend = vmid.substring(iindex + 4);
															vmName = vmName + " (" + vmNameAppend + ")";
														}
													}
												}
											}
                                                                                        // IPs are gathered from the VM's IP map first and
                                                                                        // then from its network connections. contains()
                                                                                        // drops repeats, so the list keeps first-seen order
                                                                                        // with no duplicates.
                                                                                        HashMap hashMapIps = vm_child.getIpAddressesById();
                                                                                        ArrayList a_Ip_ht = new ArrayList();
                                                                                        if(hashMapIps!=null && hashMapIps.size()>0)
                                                                                        {
                                                                                            Iterator itr_Ips = hashMapIps.keySet().iterator();
                                                                                            Object hob = null;
                                                                                            String IP_ht="";
                                                                                            while(itr_Ips.hasNext())
                                                                                            {
                                                                                                hob = itr_Ips.next();
                                                                                                if(hob==null)
                                                                                                    continue;
                                                                                                IP_ht = (String)hashMapIps.get(hob);
                                                                                                if(IP_ht!=null && !a_Ip_ht.contains(IP_ht))
                                                                                                    a_Ip_ht.add(IP_ht);
                                                                                            }
                                                                                        }

											List list_netWorkConn = null;
                                                                                        try{
										 list_netWorkConn = (List)vm_child.getNetworkConnections();
                                                                                        }catch(Exception ex){
                                                                                        }
										if(list_netWorkConn!=null){
										   int arrc = 0;
                                                                                   int itr1 = 0;
                                                                                   NetworkConnectionType nct_obt = null;
                                                                                   String ipad = null;
                                                                                   arrc = list_netWorkConn.size();
                                                                                   for(itr1 = 0; itr1<arrc; itr1++)
                                                                                   {
                                                                                       nct_obt = (NetworkConnectionType)list_netWorkConn.get(itr1);
                                                                                       ipad = nct_obt.getIpAddress();
                                                                                       if(ipad!=null && !a_Ip_ht.contains(ipad))
                                                                                            a_Ip_ht.add(ipad);
                                                                                   }
                                                                                 }
                                                                                 StringBuilder ip_bu = new StringBuilder();

                                                                                if(a_Ip_ht!=null && a_Ip_ht.size()>0)
                                                                                {
                                                                                    int i_size = a_Ip_ht.size();
                                                                                    String stIpObt = null;
                                                                                    for(int iii = 0; iii < i_size; iii++)
                                                                                    {
                                                                                        stIpObt = (String)a_Ip_ht.get(iii);
                                                                                        if(stIpObt == null || stIpObt.length()==0)
                                                                                            continue;
                                                                                        if(iii == 0)
                                                                                        {
                                                                                            ip_bu.append(stIpObt);
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                            ip_bu.append(","+stIpObt);
                                                                                        }
                                                                                    }
                                                                                }
											
                                                                                        String hostname_ipLoc = ip_bu.toString();
                                                                                        // A VM with no IPs is still recorded, mapped to an
                                                                                        // empty string. A later VM with the same display
                                                                                        // name replaces it.
                                                                                        ht_vmName_IPMap.put(vmName, hostname_ipLoc);
										}
									}
									// Only vApps with at least one VM are recorded. vApp names are
									// the keys, so same-named vApps in other VDCs or organizations
									// replace earlier ones.
									if (ht_vmName_IPMap != null && ht_vmName_IPMap.size() > 0) {
										ht_vM.put(stvappName, ht_vmName_IPMap);
									}
								}
							}
						}
					}
				}
			}
			if (ht_vAppExtIpMap != null && ht_vAppExtIpMap.size() > 0) {
				ht_vapp.put("vCloudvAppDetails", ht_vAppExtIpMap);
			}
			if (ht_vM != null && ht_vM.size() > 0) {
				ht_vapp.put("vCloudVMDetails", ht_vM);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
            return ht_vapp;
        }
	
	public boolean isIpAddress(String stIp)
	{
		StringTokenizer st_IPs = new StringTokenizer(stIp,".");
		if(st_IPs.countTokens()!=4)
		{
			return false;
		}
		int j = 0;
		// Nothing has been consumed yet, so this count is still the 4 checked above.
		j = st_IPs.countTokens();
		int octet = 0;
		String cToken = null;
		for(int i=0;i<j;i++)
		{
			try
			{
				cToken = st_IPs.nextToken();
				octet = Integer.parseInt(cToken);
				if(octet>255 || octet<0)
				{
					return false;
				}
			}
			catch(Exception in_Ex)
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Splits the input on commas, skips "-" and "N/A" tokens, and asks EgDnsManager's shared
	 * instance for a host name for each remaining token. Distinct non-empty names are joined with
	 * commas in input order. Null or empty input, or no resolved names, gives "".
	 */
	public String getDNSHostName(String hIp)
	{
		String dnsHName = "";
		if(hIp!=null && hIp.length()>0)
		{
		    EgDnsManager dnsSer = EgDnsManager.getInstance();
		    // Holds names already added, so a name returned for several addresses appears once in
		    // the result.
		    Vector listDns = new Vector();
		    StringTokenizer st_IPs = new StringTokenizer(hIp,",");
		    int j = st_IPs.countTokens();
		    String tempDnsName = null;
		    String cToken = null;
		    if(j>0)
		    {
			for(int i=0;i<j;i++)
			{
			    cToken = st_IPs.nextToken();
			    if(cToken==null || cToken.equals("-") || cToken.equalsIgnoreCase("N/A"))
				continue;
			    tempDnsName =dnsSer.getHostName(cToken);
			    if(tempDnsName!=null && tempDnsName.length()!=0 && !listDns.contains(tempDnsName))
			    {
				listDns.add(tempDnsName);
				if(dnsHName.length()==0)
				{
				    dnsHName = tempDnsName;
				}
				else
				{
				    dnsHName = dnsHName+","+tempDnsName;
				}
			    }
			}
		    }
		}
		return dnsHName;
	}
}
