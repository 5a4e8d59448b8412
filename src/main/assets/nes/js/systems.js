// The system list page: each row calls selectSystem(id), which asks the app to open it.
function selectSystem(systemId) {
    if (window.appInterface) {
        window.appInterface.postMessage('SelectSystem|' + systemId);
    }
}
